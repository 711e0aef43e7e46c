package com.solrabex.eba.ui.workflow.main;

class RemoveItemRunnable implements Runnable{

    final DeleteCallback deleteCallback;

    RemoveItemRunnable(DeleteCallback deleteCallback) {
        this.deleteCallback = deleteCallback;
    }

    @Override
    public void run() {
        // Uses the position captured when the delete was confirmed.
        deleteCallback.activity.adapter.removeItem(deleteCallback.position);
        // Once the last row is removed, the list reloads from page 0.
        if(deleteCallback.activity.adapter.getItemCount()==0) {
            deleteCallback.activity.refreshList(true);
        }
    }
}
