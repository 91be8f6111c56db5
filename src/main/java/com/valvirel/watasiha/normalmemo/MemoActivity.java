/*
 * Drives the memo editing screen: it loads one memo from MemoDB into the title and body views,
 * saves it back, and builds a scroll area and an icon bar for tags, copy, undo, redo, commit,
 * history and search. current_memo_id is shared state that every database call reads, and loadMemo
 * sets it. loadMemo is the central step: saving, committing, loading history and creating a memo
 * all end by calling it again so the screen matches the stored data. Edits in either text view
 * flow through afterTextChanged to the character counter and the active search or replace helper.
 * Import and export use the Storage Access Framework on KitKat and later, and in-app dialogs on
 * older devices.
 */
package com.valvirel.watasiha.normalmemo;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirel.watasiha.normalmemo.Database.CurrentActivities;
import com.valvirel.watasiha.normalmemo.Database.CurrentMemoIdDB;
import com.valvirel.watasiha.normalmemo.Database.MemoDB;
import com.valvirel.watasiha.normalmemo.Database.MemoHistoryDB;
import com.valvirel.watasiha.normalmemo.Database.SelectionBody;
import com.valvirel.watasiha.normalmemo.Database.SettingsDB;
import com.valvirel.watasiha.normalmemo.Export.ExportDialog;
import com.valvirel.watasiha.normalmemo.Export.ExportTextIndividually;
import com.valvirel.watasiha.normalmemo.List.MemoData;
import com.valvirel.watasiha.normalmemo.UndoRedo.UndoRedoObserver;
import com.valvirel.watasiha.normalmemo.UndoRedo.UndoRedoSubject;
import com.valvirel.watasiha.normalmemo.checkPermission.CheckPermission;
import com.valvirel.watasiha.normalmemo.checkPermission.CheckPermissionInterface;
import com.valvirel.watasiha.normalmemo.dialog.CommitDialog;
import com.valvirel.watasiha.normalmemo.dialog.ListViewItemClicked;
import com.valvirel.watasiha.normalmemo.dialog.MemoHistoryDialog;
import com.valvirel.watasiha.normalmemo.dialog.Replacement;
import com.valvirel.watasiha.normalmemo.dialog.ReplacementByReg;
import com.valvirel.watasiha.normalmemo.dialog.ReplacementInf;
import com.valvirel.watasiha.normalmemo.dialog.SdCardExplore.ExploreView;
import com.valvirel.watasiha.normalmemo.dialog.SettingsDialog;
import com.valvirel.watasiha.normalmemo.dialog.UpdateHistoryCommentDialog;
import com.valvirel.watasiha.normalmemo.tag.TagButtons;
import com.valvirel.watasiha.normalmemo.tag.TagDatabase;
import com.valvirel.watasiha.normalmemo.tag.tag_view.TagSelector;
import com.valvirel.watasiha.normalmemo.tag.tag_view.tag_loader.NormalLoader;
import com.valvirel.watasiha.normalmemo.util.mLayout;
import com.valvirel.watasiha.normalmemo.util.mView;

import java.util.ArrayList;

/**
 * The activity field assigned in the constructor is inherited from MemoInf. This class registers
 * itself as the TextWatcher of both the title view and the body view.
 */
public class MemoActivity extends MemoInf implements TextWatcher {

  private TagButtons tagButtons;
  private ScrollView memo_scrollview;
  private LinearLayout iconsView;
  /**
   * Set by loadMemo before the memo is looked up, so it changes even when the lookup fails. The
   * commit, history, tag, save and export paths all read it at the moment they run.
   */
  private int current_memo_id;
  private CheckPermissionInterface exploreView;
  /**
   * Holds either a Replacement or a ReplacementByReg, swapped by startNormalSearch and
   * startRegexSearch. Every text edit is forwarded to whichever one is current.
   */
  private ReplacementInf replacement;
  private UndoRedoObserver undoRedoObserver;
  /**
   * Two strategies for afterTextChanged: this one rewrites the counter text, and doNothingCounter
   * ignores edits. currentCounter points to this one only while counter_view is attached to the
   * root view.
   */
  private CharacterCounter normalCounter = new CharacterCounter() {
    @Override public void showCount() {
      showNumOfCharacters();
    }
  };
  private CharacterCounter doNothingCounter = new CharacterCounter() {
    @Override public void showCount() {

    }
  };
  /**
   * Starts as the no-op, so edits made before addCharacterCounter runs leave the counter text
   * untouched.
   */
  private CharacterCounter currentCounter = doNothingCounter;
  private TextView counter_view;
  /**
   * When false, newline characters are left out of the body count. It is toggled by tapping the
   * counter.
   */
  private boolean countNewline;

  /**
   * The order matters. tagButtons must exist before createMemoScrollView adds its view.
   * counter_view must exist before setCountNewline, because that call writes the count text into
   * counter_view straight away.
   */
  MemoActivity(final MainActivity activity) {
    this.activity = activity;
    tagButtons = new TagButtons(activity);
    replacement = new Replacement(activity, getBodyView());
    undoRedoObserver = new UndoRedoObserver(
        new UndoRedoSubject(getTitleView()),
        new UndoRedoSubject(getBodyView())
    );
    createMemoScrollView();
    createCounterView();
    setCountNewline(SettingsDB.getInstance().isCountNewLine());
    setCharacterCounterListener();
  }

  @Override public CurrentActivities getCurrentActivity() {
    return CurrentActivities.MEMO;
  }

  private void createMemoScrollView() {
    // create a Space for later clicking.
    final Space space = new Space(activity);
    // Gives a tappable area of at least 100 pixels below the body. Touches there reach the scroll
    // view's listener and move the caret to the end of the body.
    space.setMinimumHeight(100);

    memo_scrollview = new ScrollView(activity);
    final LinearLayout tagView = mView.makeLinearLayout(activity, LinearLayout.VERTICAL);

    tagView.addView(getBodyView());
    tagView.addView(space);
    tagView.addView(tagButtons.getView(), mLayout.lp_ww);
    memo_scrollview.addView(tagView, mLayout.lp_mm);

    memo_scrollview.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        // Touching outside the body moves the cursor to the end of the body.
        if (!getBodyView().hasFocus()) {
          setFocus(getBodyView().length());
        }

        // Returning false leaves the event unconsumed, so the ScrollView still scrolls normally
        // after the caret is moved.
        return false;
      }
    });
  }

  /**
   * Built once and then reused. hideIconsView and showIconsView depend on this having run, which
   * loadMemo does.
   */
  private LinearLayout getIconsView() {
    // The listeners read current_memo_id when they fire rather than when they are built, so a bar
    // built for one memo keeps working after loadMemo switches to another.
    if (iconsView != null) return iconsView;
    iconsView = mView.makeLinearLayout(activity, LinearLayout.HORIZONTAL);

    final ImageView iconTag = new ImageView(activity);
    iconTag.setImageResource(R.drawable.ic_tag);
    iconTag.setColorFilter(mColor.getTag_saucer_text_color());

    final ImageView iconCopy = new ImageView(activity);
    iconCopy.setImageResource(R.drawable.ic_content_copy_black_24dp);

    final ImageView iconCommit = new ImageView(activity);
    iconCommit.setImageResource(R.drawable.ic_commit_black_24dp);

    final ImageView iconHistory = new ImageView(activity);
    iconHistory.setImageResource(R.drawable.ic_history_black_24dp);

    final ImageView iconSearch = new ImageView(activity);
    iconSearch.setImageResource(R.drawable.ic_search);

    // The seven icons share the same layout params, in this order from left to right: tag, copy,
    // undo, redo, commit, history, search.
    iconsView.addView(iconTag, mLayout.lp_0w1);
    iconsView.addView(iconCopy, mLayout.lp_0w1);
    iconsView.addView(undoRedoObserver.getUndoButton(activity), mLayout.lp_0w1);
    iconsView.addView(undoRedoObserver.getRedoButton(activity), mLayout.lp_0w1);
    iconsView.addView(iconCommit, mLayout.lp_0w1);
    iconsView.addView(iconHistory, mLayout.lp_0w1);
    iconsView.addView(iconSearch, mLayout.lp_0w1);
    iconsView.setPadding(0, 20, 0, 20);


    iconTag.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        showTagSelector();
      }
    });

    iconCopy.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        CopyToClipBoard(getBodyView().getText().toString());
      }
    });

    // The commit dialog opens only when the title or body differs from the memo's HEAD history.
    // The comment callback reads the title and body again when it runs, so it commits whatever the
    // editor holds at that moment.
    iconCommit.setOnClickListener(clickedView -> {
      // check whether current memo is same as HEAD or not.
      // if changed, ask for a commit comment.
      if (!MemoHistoryDB.getInstance().isSameAsAtHead(current_memo_id, getMemoTitle(), getMemoBody())) {
        new CommitDialog(activity, (comment) -> {
          createHistory(comment);
        }).show();
      } else {
        Toast.makeText(activity, R.string.try_committing_not_changed, Toast.LENGTH_SHORT).show();
      }
    });

    // Callback implementations for updating information from MemoHistoryView class
    iconHistory.setOnClickListener(clickedView ->
        new MemoHistoryDialog(activity, current_memo_id, new MemoHistoryView.Callback() {
          // When the editor differs from HEAD, "Yes" commits the current text first and then loads
          // the chosen history, while "No" loads it directly. Loading calls loadMemo, which
          // replaces the editor text with what MemoDB then holds.
          @Override public void loadHistory(int selectedHistoryId) {
            // if current body is updated, judge an user wants to commit or not.
            // If an user wants to commit, commit, then loads history,
            // if not, only loads history
            if (!MemoHistoryDB.getInstance().isSameAsAtHead(current_memo_id, getMemoTitle(), getMemoBody())) {
              // ask user to commit or not.
              AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
              dialog.setMessage(R.string.load_commit_after_updating_memo)
                  .setPositiveButton("Yes", (d, i) -> {
                    new CommitDialog(activity, (comment) -> {
                      createHistoryThenLoadHistory(selectedHistoryId, comment);
                    }).show();
                  })
                  .setNegativeButton("No", (d, i) -> {
                    MemoActivity.this.loadHistory(selectedHistoryId);
                  })
                  .create().show();

            } else {
              MemoActivity.this.loadHistory(selectedHistoryId);
            }
          }

          // Passed straight to MemoDB with no confirmation at this level.
          @Override public void clearHistory() {
            MemoDB.getInstance().clearHistory(current_memo_id);
          }

          @Override public void updateComment(int targetHistoryId, String targetComment) {
            new UpdateHistoryCommentDialog(activity, targetComment, newComment -> {
              MemoHistoryDB.getInstance().updateComment(current_memo_id, targetHistoryId, newComment);
              Toast.makeText(activity, R.string.succeed_in_update_comment, Toast.LENGTH_SHORT).show();
            }).show();
          }

          // The root history is refused before any dialog appears. For other ids, the message
          // argument becomes the confirmation text, and MemoDB deletes the entry only when the
          // user presses the delete button.
          @Override public void deleteHistory(int deleteTargetId, String message) {
            if (MemoHistoryDB.isROOT(deleteTargetId)) {
              Toast.makeText(activity, R.string.try_deleting_root, Toast.LENGTH_SHORT).show();
              return;
            }

            new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                  MemoDB.getInstance().deleteHistory(current_memo_id, deleteTargetId);
                  // The toast shows the raw history id, for example "deleted 4".
                  Toast.makeText(activity, "deleted " + deleteTargetId, Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                  dialog.dismiss();
                }).create().show();
          }
        }).show()
    );


    iconSearch.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        MemoActivity.this.startNormalSearch();
      }
    });
    iconSearch.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View v) {
        MemoActivity.this.startRegexSearch();
        return true;
      }
    });

    return iconsView;
  }

  /**
   * Throws if loadMemo has never run, because iconsView is still null until getIconsView builds
   * it.
   */
  public void hideIconsView() {
    iconsView.setVisibility(View.GONE);
  }

  public void showIconsView() {
    iconsView.setVisibility(View.VISIBLE);
  }

  /**
   * The selector starts from the current memo's stored data. Pressing OK closes its dialog and
   * pushes the tag ids it reports into tagButtons, which redraws the tag row under the body.
   */
  private void showTagSelector() {
    final TagSelector tagSelector = new TagSelector(activity,
        MemoDB.getInstance().selectData(current_memo_id), null, new NormalLoader()
    );
    tagSelector.getOkButton().setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        tagSelector.getDialog().dismiss();
        tagButtons.setIds(tagSelector.getTagIdsWhichTargetOwns());
      }
    });
  }

  private interface CharacterCounter {
    void showCount();
  }

  /**
   * Tapping the counter flips countNewline, recounts through setCountNewline, and toasts the new
   * value, for example "... = false".
   */
  private void createCounterView() {
    counter_view = new TextView(activity);
    counter_view.setTextColor(Color.WHITE);

    counter_view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        setCountNewline(!countNewline);
        Toast.makeText(activity,
            activity.getString(R.string.count_newline) + " = " + countNewline,
            Toast.LENGTH_SHORT)
            .show();
      }
    });
  }

  /**
   * Recounts at once even while the counter is detached, so the text is already current when
   * addCharacterCounter attaches it.
   */
  void setCountNewline(boolean flag) {
    countNewline = flag;
    showNumOfCharacters();
  }

  /**
   * Both views share this watcher, so an edit in either one runs afterTextChanged.
   */
  private void setCharacterCounterListener() {
    getTitleView().addTextChangedListener(this);
    getBodyView().addTextChangedListener(this);
  }

  /**
   * Inserting at index 0 places the counter above everything else in the root view. It must not
   * already be attached: adding a view that still has a parent throws IllegalStateException, which
   * is why loadMemo removes it first.
   */
  private void addCharacterCounter() {
    currentCounter = normalCounter;
    activity.getRootView().addView(counter_view, 0);
    showNumOfCharacters();
  }

  void removeCharacterCounter() {
    currentCounter = doNothingCounter;
    activity.getRootView().removeView(counter_view);
  }

  /**
   * Only "\n" is stripped when countNewline is false. With title "ab" and body "x\ny", true gives
   * a total of 5, title 2 and body 3, followed by "(cnl)". False gives a total of 4, title 2 and
   * body 2.
   */
  private void showNumOfCharacters() {
    // Count length of title.
    StringBuilder sb = new StringBuilder();

    final int titleLetterCount = getMemoTitle().length();

    // Count length of body.
    int bodyLetterCount;
    if (countNewline) {
      bodyLetterCount = getMemoBody().length();
    } else {
      bodyLetterCount = getMemoBody().replaceAll("\n", "").length();
    }

    // Show counter.
    sb.append(titleLetterCount + bodyLetterCount).append(" ")
        .append(activity.getString(R.string.title)).append(":").append(titleLetterCount).append(" ")
        .append(activity.getString(R.string.body)).append(":").append(bodyLetterCount);
    if (countNewline) sb.append(" (cnl)");

    counter_view.setText(sb.toString());
  }

  @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

  @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }

  /**
   * Also fires for programmatic changes such as setMemoBody in loadMemo and setText in paste, not
   * only for typing.
   */
  @Override public void afterTextChanged(Editable s) {
    currentCounter.showCount();
    replacement.afterMemoChanged(s);
  }

  /**
   * Called from outside this class, for example when the counter setting changes, to attach or
   * detach the counter immediately.
   */
  @Override void EnableCharacterCounter(boolean enable) {
    if (enable) addCharacterCounter();
    else removeCharacterCounter();
  }

  /**
   * The new id is stored as the current memo id before loading, so logIn reopens this new memo.
   */
  public void createMemo() {
    int newId = MemoDB.getInstance().create();

    CurrentMemoIdDB.getInstance().update(newId);

    loadMemo(newId);
  }

  /**
   * Writes the current memo id, title and body to storage, then toasts the title on a new line
   * after the saved message.
   */
  public void save() {
    CurrentMemoIdDB.getInstance().update(current_memo_id);

    final String title = getMemoTitle();
    final String body = getMemoBody();

    MemoDB.getInstance().update(current_memo_id, title, body);

    Toast.makeText(
        activity,
        activity.getString(R.string.saved, "\n" + title),
        Toast.LENGTH_SHORT
    ).show();
  }

  /**
   * The steps are ordered for a reason. A missing memo falls back to the list. Otherwise the
   * counter is detached, the reused views are reattached, the text is set with the span watcher
   * off, and then the counter, tags, menu, undo state and caret are restored.
   */
  public void loadMemo(int id) {
    this.current_memo_id = id;
    final MemoData memoData = MemoDB.getInstance().selectData(id);
    // Memo not found.
    if (memoData == null) {
      loadMemoList();
      return;
    }

    // This keeps the later addCharacterCounter from adding counter_view to the root view a second
    // time on a reload.
    removeCharacterCounter();

    getMemosView().setBackgroundColor(mColor.getBgColor());
    getBodyView().setBackgroundColor(mColor.getBgColor());
    getBodyView().setTextColor(mColor.getTextColor());
    getBodyView().setHintTextColor(mColor.getHintColor());

    // memo_scrollview and the icon bar are reused across loads. They must be detached from their
    // old parent before addView, or Android throws.
    getMemosView().removeAllViews();
    getMemosView().addView(memo_scrollview, mLayout.lp_m01);
    getMemosView().addView(getIconsView());

    // Remove span watcher while loading title & body.
    activity.removeSpanWatcher();

    // Load title & body.
    setMemoTitle(memoData.getTitle_());
    setMemoBody(memoData.getBody_());

    // Add span watcher again.
    activity.addSpanWatcher();

    setFontSizeMemo();
    // Focuses the body and shows the keyboard. The stored caret position set at the end of this
    // method then overrides position 0.
    setFocus(0);

    if (SettingsDB.getInstance().isEnableCharacterCounter()) addCharacterCounter();

    final ArrayList<Integer> tag_ids = TagDatabase.getInstance().getIdList(memoData);
    // The memo's tag list is replaced with the ids from TagDatabase, so memoData and tagButtons
    // show the same tags.
    memoData.getTagIdsList().clear();
    memoData.getTagIdsList().addAll(tag_ids);
    tagButtons.setIds(tag_ids);

    setMenu();
    activity.setMemoInf(this);

    // Runs after the title and body are set. The observer receives the id and creation time of the
    // memo it now tracks.
    undoRedoObserver.load(id, memoData.getCreated_time_());

    // A stored caret can exceed the new body's length: a stored 120 with a body of 50 characters
    // makes setSelection throw, so the caret falls back to 0.
    try {
      getBodyView().setSelection(getSelectionBody());
    } catch (Exception e) {
      getBodyView().setSelection(0);
    }
  }

  /**
   * Re-reads the memo after save to get its creation time, which the undo/redo observer needs
   * together with the id to store its stacks.
   */
  private void saveMemoAndUndoRedoStack() {
    save();

    final MemoData data = MemoDB.getInstance().selectData(current_memo_id);
    undoRedoObserver.save(current_memo_id, data.getCreated_time_());
  }

  /**
   * Saves the text, the undo/redo stacks and the caret offset so the next loadMemo can restore all
   * three.
   */
  @Override void onPauseAfterLoggingIn() {
    saveMemoAndUndoRedoStack();
    saveSelectionBody(getBodyView().getSelectionStart());
  }

  @Override public void setFontSizeMemo() {
    getTitleView().setTextSize(SettingsDB.getInstance().getFontSizeMemo());
    getBodyView().setTextSize(SettingsDB.getInstance().getFontSizeMemo());
  }

  /**
   * Reopens the memo whose id createMemo or save last stored.
   */
  @Override public void logIn() {
    loadMemo(CurrentMemoIdDB.getInstance().getId());
  }

  /**
   * A new PopupMenu is built on each tap of the menu view. Menu items that leave the current memo
   * or hand it elsewhere call save first so edits are not lost.
   */
  @Override public void setMenu() {
    activity.findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {

        // hide a keyboard.
        mView.hideKeyBoard(activity);

        PopupMenu menu = new PopupMenu(activity, v);

        menu.getMenuInflater().inflate(R.menu.menu_memo, menu.getMenu());

        menu.show();

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
          @Override public boolean onMenuItemClick(MenuItem item) {
            // The search or replace panel is closed before any menu item is handled.
            replacement.removeView();

            // List of menu_memo items.
            if (item.getItemId() == R.id.memo_list) {
              save();
              loadMemoList();

            } else if (item.getItemId() == R.id.share) {
              share(getMemoTitle(), getMemoBody());

            } else if (item.getItemId() == R.id.create_a_memo) {
              save();
              createMemo();
              // createMemo has already loaded the new memo; the undo/redo session is ended after
              // it.
              undoRedoObserver.finishSession();

            } else if (item.getItemId() == R.id.inport) {
              save();
              importTxt();
              undoRedoObserver.finishSession();

            } else if (item.getItemId() == R.id.settings) {
              new SettingsDialog(activity).show();

            } else if (item.getItemId() == R.id.replace) {
              startNormalSearch();

            } else if (item.getItemId() == R.id.replace_regex) {
              startRegexSearch();

            } else if (item.getItemId() == R.id.copy_title_to_clipboard) {
              CopyToClipBoard(getTitleView().getText().toString());

            } else if (item.getItemId() == R.id.copy_body_to_clipboard) {
              CopyToClipBoard(getBodyView().getText().toString());

            } else if (item.getItemId() == R.id.copy_both_to_clipboard) {
              CopyToClipBoard(
                  getTitleView().getText().toString() + "\n\n"
                      + getBodyView().getText().toString()
              );

            } else if (item.getItemId() == R.id.paste) {
              paste();

            } else if (item.getItemId() == R.id.delete) {
              // The text and undo stacks are saved first, so the data passed for deletion is the
              // latest stored version of the memo.
              saveMemoAndUndoRedoStack();
              activity.delete(
                  MemoDB.getInstance().selectData(current_memo_id), ParameterForLoad.ENTIRE);
              undoRedoObserver.finishSession();

            } else if (item.getItemId() == R.id.save) {
              saveMemoAndUndoRedoStack();

            } else if (item.getItemId() == R.id.change_cursor_position) {

              // Builds eleven entries, "0%" through "100%" in steps of 10. List index i becomes
              // jumpCursor(i * 10), so index 3 moves the caret to 30% of the body.
              final ArrayList<String> posList = new ArrayList<String>();
              for (int i = 0; i < 11; i++) posList.add(i * 10 + "%");

              mView
                  .makeListViewDialog(
                      activity, R.string.change_cursor_position, posList, new ListViewItemClicked() {
                        @Override public void onItemClick(
                            Context context,
                            AdapterView<?> parent,
                            View view,
                            int pos_idx,
                            long id
                        ) {
                          jumpCursor(pos_idx * 10);
                        }
                      }
                  )
                  .show();

            } else if (item.getItemId() == R.id.export) {
              // Saved first so the stored copy matches the editor before it is written out.
              save();
              export();
            }
            return true;
          }
        });
      }
    });
  }

  /**
   * The existing helper is kept only if it is already the plain kind; otherwise a new Replacement
   * is bound to the body. init then start runs on every call, reused or not.
   */
  private void startNormalSearch() {
    if (!(replacement instanceof Replacement)) {
      replacement = new Replacement(activity, getBodyView());
    }
    replacement.init();
    replacement.start();
  }

  private void startRegexSearch() {
    if (!(replacement instanceof ReplacementByReg)) {
      replacement = new ReplacementByReg(activity, getBodyView());
    }
    replacement.init();
    replacement.start();
  }

  // INPORT 処理
  public void importTxt() {
    // Storage Access Framework
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // Opens the system picker for a plain-text document that can be opened.
      Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
      i.setType("text/plain");
      i.addCategory(Intent.CATEGORY_OPENABLE);
      // REQUEST_OPEN_FILE marks the returned result as an import. Export uses REQUEST_CREATE_FILE.
      activity.startActivityForResult(Intent.createChooser(i, "Open a file"), MainActivity.REQUEST_OPEN_FILE);
    } else {
      // The explorer view is created once and reused. CheckPermission decides whether to show it,
      // based on storage permission.
      if (exploreView == null) {
        exploreView = new ExploreView(activity, activity.getString(R.string.inport));
      }
      CheckPermission.getInstance().check(activity, exploreView);
    }
  }

  // EXPORT 処理
  private void export() {
    // Storage Access Framework
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      String fileName;
      if (getMemoTitle().equals("")) fileName = "untitled.txt";
      else fileName = getMemoTitle() + ".txt";

      Intent i = new Intent(Intent.ACTION_CREATE_DOCUMENT);
      i.setType("text/plain");
      i.putExtra(Intent.EXTRA_TITLE, fileName);
      i.addCategory(Intent.CATEGORY_OPENABLE);
      activity.startActivityForResult(Intent.createChooser(i, "Create a file"), MainActivity.REQUEST_CREATE_FILE);
    } else {
      // Older devices export through an in-app dialog, given the current memo id.
      new ExportDialog(activity).show(new ExportTextIndividually(current_memo_id));
    }
  }

  // Save -> COMMIT 処理
  private void createHistoryThenLoadHistory(int history_id_to_load, String comment) {
    // Commits the editor text and switches to the chosen history in one MemoDB call. On success
    // the stored caret is reset to 0 so the reload starts at the top.
    final boolean ok = MemoDB.getInstance()
        .createHistoryThenLoadHistory(current_memo_id, history_id_to_load, getMemoTitle(), getMemoBody(), comment);
    if (ok) {
      initSelectionBody();
      loadMemo(current_memo_id);
      Toast.makeText(activity, R.string.succeed_in_committing_and_loading_history, Toast.LENGTH_SHORT).show();
    } else {
      Toast.makeText(activity, R.string.failed, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * No reload is needed here, because the editor already holds the text that was just committed.
   */
  private void createHistory(String comment) {
    if(MemoDB.getInstance().createHistory(current_memo_id, getMemoTitle(), getMemoBody(), comment)) {
      Toast.makeText(activity, R.string.succeed_in_committing_history, Toast.LENGTH_SHORT).show();
    } else {
      Toast.makeText(activity, R.string.failed, Toast.LENGTH_SHORT).show();
    }
  }

  // Load history.
  private void loadHistory(int history_id_to_load) {
    // check whether target history is there.
    boolean notExist = MemoHistoryDB.getInstance().select(current_memo_id, history_id_to_load) == null
        || !MemoDB.getInstance().loadHistory(current_memo_id, history_id_to_load);

    // The existence check short-circuits: MemoDB.loadHistory runs only when the history row is
    // found. A failure from either step shows "not exist".
    if (!notExist) {
      initSelectionBody();
      loadMemo(current_memo_id);
      Toast.makeText(activity, R.string.succeed_in_loading_history, Toast.LENGTH_SHORT).show();
    } else {
      Toast.makeText(activity, R.string.not_exist, Toast.LENGTH_SHORT).show();
    }
  }

  // Set cursor on body EditText.
  private void setFocus(int pos) {
    // Focus is taken before the selection is set. toggleSoftInput flips the keyboard state, so it
    // shows the keyboard when hidden.
    getBodyView().requestFocus();

    getBodyView().setSelection(pos);

    //	  send an order to show a keyboard.
    final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
  }

  // 共有
  private void share(String title, String body) {
    activity.share(title, body);
  }

  // ファイルメモのインポート
  public void importTxtFile(String title, String body) {
    // The memo being left is saved first, because createMemo calls loadMemo and replaces the
    // editor contents.
    save();
    createMemo();
    setMemoTitle(title);
    setMemoBody(body);
  }

  /**
   * 指定した文字列をクリップボードにコピーします。
   */
  private void CopyToClipBoard(String str) {
    // The toast reports success or failure based on whether SetClipData set the clip.
    if (SetClipData(str))
    {
      Toast.makeText(activity, R.string.succeed_in_copying_to_clipboard, Toast.LENGTH_SHORT).show();
    } else
    {
      Toast.makeText(activity, R.string.failed_to_copy_to_clipboard, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Builds a single-item plain-text clip labelled "text_data". Any exception, including a missing
   * clipboard service, returns false instead of propagating.
   */
  private boolean SetClipData(String str) {
    try {
      ClipData.Item item = new ClipData.Item(str);

      String[] clipDescription = {ClipDescription.MIMETYPE_TEXT_PLAIN};

      // とりあえず初期化
      ClipData cd = new ClipData(new ClipDescription("text_data", clipDescription), item);

      ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

      cm.setPrimaryClip(cd);

      return true;

    } catch (Exception e) {
      return false;
    }
  }

  // PASTE
  private void paste() {
    // Only the first clip item is used. An empty clipboard or a first item without text leaves the
    // body unchanged and shows no toast.
    ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    ClipData clip = cm.getPrimaryClip();
    // Nothing to paste.
    if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
      return;
    }
    String str = clip.getItemAt(0).getText().toString();

    // A selection made from right to left starts after its end.
    int pos = Math.min(getBodyView().getSelectionStart(), getBodyView().getSelectionEnd());
    // The text before the selection and the text after it are kept, so any selected text is
    // replaced. Body "hello" with selection 1..3 and clip "XY" becomes "hXYlo", with the caret at
    // 1, before the pasted text.
    String pre = getBodyView().getText().toString().substring(0, pos);
    String post = getBodyView().getText().toString().substring(Math.max(getBodyView().getSelectionStart(), getBodyView().getSelectionEnd()));

    getBodyView().setText(pre + str + post);
    getBodyView().setSelection(pos);

    Toast.makeText(activity, R.string.pasted, Toast.LENGTH_SHORT).show();
  }

  /**
   * This method is called when back key is pushed.
   * Back -> return to MemoListActivity.
   */
  @Override public void onBackKeyDown() {
    // Closes any open search panel before saving and returning to the list.
    replacement.removeView();
    // save updated current memo.
    save();
    loadMemoList();
  }

  /**
   * Also ends the undo/redo session and resets the stored caret, so the next memo opened starts at
   * position 0.
   */
  private void loadMemoList() {
    activity.getMemoListActivity().loadMemoList();
    undoRedoObserver.finishSession();
    initSelectionBody();
  }

  /**
   * The position is truncated toward zero. For a body of 57 characters, 30 gives 17.1, which
   * becomes 17, and 100 gives 57, the end of the body.
   */
  private void jumpCursor(float percent) {
    int pos = (int) (activity.getMemoBody().length() * percent / 100.0F);
    activity.getBodyView().setSelection(pos);
  }

  /**
   * Reads the caret offset last written by saveSelectionBody, through the SelectionBody store.
   */
  private int getSelectionBody() {
    return SelectionBody.getInstance().load(activity);
  }

  private void saveSelectionBody(int selection) {
    SelectionBody.getInstance().save(activity, selection);
  }

  /**
   * Storing 0 makes the next loadMemo place the caret at the start of the body.
   */
  private void initSelectionBody() {
    saveSelectionBody(0);
  }
}
