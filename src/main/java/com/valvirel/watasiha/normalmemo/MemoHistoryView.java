package com.valvirel.watasiha.normalmemo;

import android.content.Context;

public class MemoHistoryView {
  private int headId;
  private Context context;
  private Callback callback;

  public MemoHistoryView(Context context, Callback callback) {
    this.context = context;
    this.callback = callback;
  }

  /**
   * Actions the history dialog asks the memo screen to perform. Ids refer to history entries of
   * the current memo.
   */
  public interface Callback {
    /**
     * Check if current memo is the same as the history or not,
     * after that, commit if the current memo and the history are different,
     * then, load the history.
     */
    void loadHistory(int id);

    void clearHistory();

    void updateComment(int targetId, String comment);

    void deleteHistory(int targetId, String comment);
  }

}
