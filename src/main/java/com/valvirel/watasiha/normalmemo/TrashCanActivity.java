/*
 * Shows memos from the trash in a RecyclerView fed by MemoDB.selectDeleted, and the adapter
 * appends more when the list is scrolled to the bottom. The restore and delete buttons call the
 * adapter's checked-item actions on a tap and its all-item actions on a long press, each only
 * after the user confirms a dialog. Pull-to-refresh calls updateView and then stops the refresh
 * spinner.
 */
package com.valvirel.watasiha.normalmemo;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valvirel.watasiha.normalmemo.Database.MemoDB;
import com.valvirel.watasiha.normalmemo.List.MemoData;
import com.valvirel.watasiha.normalmemo.util.MyAdapter;

import java.util.List;

public class TrashCanActivity extends AdActivity {
    /**
     * Assigned in setRecyclerView, which onCreate runs before wiring the buttons and refresh
     * listener that use it.
     */
    private MyAdapter rAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trash_can);

        setRecyclerView();

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener
                (
                        new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                updateView();
                                // updateView returns before this line, so the spinner stops right
                                // after it; without this call the indicator would keep spinning.
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                );

        findViewById(R.id.restore).setOnClickListener(
                view -> {
                    // The message is built at tap time from the adapter's checked string, so it
                    // lists what will be restored.
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.restore_trash)
                            .setMessage(getString(R.string.message_restore_trash, rAdapter.getCheckedString()))
                            .setPositiveButton(R.string.restore_trash, (dialog, which) -> {
                                rAdapter.restoreChecked();
                            })
                            .setNegativeButton("No", (dialog, which) -> {
                                dialog.dismiss();
                            })
                            .create()
                            .show();
                }
        );

        findViewById(R.id.restore).setOnLongClickListener(
                view -> {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.restore_all_trash)
                            .setMessage(R.string.message_restore_all_trash)
                            .setPositiveButton(R.string.restore_all_trash, (dialog, which) -> {
                                rAdapter.restoreAll();
                            })
                            .setNegativeButton("No", (dialog, which) -> {
                                dialog.dismiss();
                            })
                            .create()
                            .show();
                    // Returning true consumes the long press so the tap listener on the same
                    // button does not also fire.
                    return true;
                }
        );

        findViewById(R.id.delete).setOnClickListener(
                view -> {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.delete_permanently)
                            .setMessage(getString(R.string.message_delete_permanently, rAdapter.getCheckedString()))
                            .setPositiveButton(R.string.delete_permanently, (dialog, which) -> {
                                // this inside the lambda is still the activity, which the adapter
                                // receives for the delete.
                                rAdapter.deleteChecked(this);
                            })
                            .setNegativeButton("No", (dialog, which) -> {
                                dialog.dismiss();
                            })
                            .create()
                            .show();
                }
        );

        findViewById(R.id.delete).setOnLongClickListener(
                view -> {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.delete_all_permanently)
                            .setMessage(R.string.message_delete_all_permanently)
                            .setPositiveButton(R.string.delete_all_permanently, (dialog, which) -> {
                                rAdapter.deleteAll(this);
                            })
                            .setNegativeButton("No", (dialog, which) -> {
                                dialog.dismiss();
                            })
                            .create()
                            .show();
                    return true;
                }
        );
    }

    private void setRecyclerView() {
        // Only the first batch comes from selectDeleted(30, 0); later items are added by the
        // adapter from the scroll listener.
        List<MemoData> mList = MemoDB.getInstance().selectDeleted(30, 0);

        RecyclerView mRecyclerView = findViewById(R.id.my_recycler_view);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Load more items once the list is scrolled to the bottom
                if (!recyclerView.canScrollVertically(1)) {
                    // Reached when canScrollVertically(1) is false, meaning nothing is left below;
                    // it is checked on every scroll-state change, so addDataIfExist can run more
                    // than once at the bottom (drag, settle, idle).
                    rAdapter.addDataIfExist();
                }
            }
        });
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // relayout of itself.
        mRecyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        rAdapter = new MyAdapter(mList);
        mRecyclerView.setAdapter(rAdapter);
    }

    private void updateView() {

    }
}
