package com.solrabex.eba.ui.workflow.main;

class RemoveItemRunnable implements Runnable{

    final DeleteCallback deleteCallback;

    RemoveItemRunnable(DeleteCallback deleteCallback) {
        this.deleteCallback = deleteCallback;
    }

    @Override
    public void run() {
        // Looks the item up now, as rows may have moved since the delete was confirmed.
        int index = deleteCallback.activity.adapter.getItems().indexOf(deleteCallback.item);
        if(index >= 0)
            deleteCallback.activity.adapter.removeItem(index);
        // Once the last row is removed, the list reloads from page 0.
        if(deleteCallback.activity.adapter.getItemCount()==0) {
            deleteCallback.activity.refreshList(true);
        }
    }
}
