package com.apptimize;

import android.view.View;

/**
 * A {@link ViewTarget} that matches its view together with an integer position.
 */
public class IntegerViewTarget extends ViewTarget {
    private static final String fieldName = decode("");
    private Integer position;

    /**
     * @param hostView   View that was used to create this
     * @param parent     parent of this
     * @param position   position used when matching the view
     * @param translator filter for creating child nodes
     */
    public IntegerViewTarget(View hostView, ViewNode parent, Integer position, ViewFilter translator) {
        super(hostView, parent, null, translator);
        this.position = position;
        refresh();
    }

    /**
     * Sets the position used when matching the view
     *
     * @param position new position
     */
    public void setPosition(Integer position) {
        this.position = position;
        refresh();
    }

    @Override protected Matcher createMatcher(View view) {
        return ViewMatchers.matcherFor(view.getClass(), fieldName, position);
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
