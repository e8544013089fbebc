package com.daldatia.view.barrage;

/** One line of the barrage (danmu): a chat text, faces already put in. */
public class Barrage {
    private final CharSequence content;

    public Barrage(CharSequence content) {
        this.content = content;
    }

    public CharSequence getContent() {
        return content;
    }
}
