package com.daldatia.bean;

/** A private chat target in the live chat's target list: a user's name and id, and whether it is the chosen one. */
public class ChatBean {
    private final String name;
    private final String id;
    private boolean selected;

    public ChatBean(String name, boolean selected, String id) {
        this.name = name;
        this.selected = selected;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
