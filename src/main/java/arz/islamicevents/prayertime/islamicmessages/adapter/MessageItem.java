package arz.islamicevents.prayertime.islamicmessages.adapter;

/**
 * One Islamic phrase of the messages grid: its short label, the full phrase, and the label's text
 * size and the item's square size in pixels.
 */
public class MessageItem {
    public final String keyword;
    public final String phrase;
    /**
     * Given to TextView.setTextSize, so it is read in sp.
     */
    public final float textSize;
    /**
     * Width and height, in pixels.
     */
    public final int size;

    public MessageItem(String keyword, String phrase, float textSize, int size) {
        this.keyword = keyword;
        this.phrase = phrase;
        this.textSize = textSize;
        this.size = size;
    }
}
