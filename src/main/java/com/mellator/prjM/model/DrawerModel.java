package com.mellator.prjM.model;

import android.view.View;

/**
 * One row of the navigation drawer: a header, a playlist or an action. Each constructor sets the
 * item type after delegating, so the four-argument constructor alone leaves it null.
 */
public class DrawerModel {
    
    public enum ActionType {
        NONE, NEW_PLAYLIST, UPGRADE, RESTORE, WHATS_INCLUDED,
        BROWSE_PRESETS, SETTINGS, HELP, SEARCH_PRESETS
    }
    
    public enum ItemType {
        HEADER, PLAYLIST, ACTION
    }
    
    private int icon;
    private String title;
    private String counter;
    private ActionType action;
    private ItemType item_type;
    private boolean selected;
    private View.OnClickListener listener;
    
    public DrawerModel(String title, String counter, boolean selected, int icon){
        // Playlists carry no action; their counter string and selection state are shown alongside
        // the title.
        this(icon,title,counter,ActionType.NONE);
        item_type = ItemType.PLAYLIST;
        this.selected = selected;
    }

    /**
     * Builds the shared fields only and does not set item_type; callers using it directly get a
     * null type unless they call setItemType.
     */
    public DrawerModel(int icon, String title, String counter, ActionType action){
        this.icon = icon;
        this.title = title;
        this.counter = counter;
        this.action = action;
        this.selected = false;
        this.listener = null;
    }
    
    public DrawerModel(String title){
        // An icon of -1 marks a header that has no icon.
        this(-1,title,null,ActionType.NONE);
        item_type = ItemType.HEADER;
    }
    
    public DrawerModel(int icon, String title, ActionType action){
        this(icon,title,null,action);
        item_type = ItemType.ACTION;
    }
    
    /**
     * This is a header that responds to clicks: it is typed HEADER rather than ACTION, and the
     * listener takes the place of an action value.
     */
    public DrawerModel(int icon, String title, android.view.View.OnClickListener listener){
        this(icon,title,null,ActionType.NONE);
        item_type = ItemType.HEADER;
        this.listener = listener;
    }
    
    /**
     * @return the icon
     */
    public int getIcon() {
        return icon;
    }
    
    /**
     * @param icon the icon to set
     */
    public void setIcon(int icon) {
        this.icon = icon;
    }
    
    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }
    
    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }
    
    /**
     * @return the counter
     */
    public String getCounter() {
        return counter;
    }
    
    /**
     * @param counter the counter to set
     */
    public void setCounter(String counter) {
        this.counter = counter;
    }

    /**
     * @return the item_type
     */
    public ItemType getItemType() {
        return item_type;
    }
    
    /**
     * @param item_type the item_type to set
     */
    public void setItemType(ItemType item_type) {
        this.item_type = item_type;
    }
    
    /**
     * @return the action
     */
    public ActionType getActionType() {
        return action;
    }
    
    /**
     * @param action the action to set
     */
    public void setActionType(ActionType action) {
        this.action = action;
    }
    
    /**
     * @return the selected
     */
    public boolean getSelected() {
        return selected;
    }
    
    /**
     * @param selected the selected to set
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    
    /**
     * @return the listener
     */
    public View.OnClickListener getListener() {
        return listener;
    }
    
    /**
     * @param listener the listener to set
     */
    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }
    
    
    
    
}
