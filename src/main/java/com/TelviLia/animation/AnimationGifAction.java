package com.TelviLia.animation;

/**
 * gif图的回调
 * Gif Callbacks
 */
public interface AnimationGifAction {
    /**
     *
     * @param parseStatus
     * @param drawIndex
     */
    public void parseOk(boolean parseStatus,int drawIndex);
}
