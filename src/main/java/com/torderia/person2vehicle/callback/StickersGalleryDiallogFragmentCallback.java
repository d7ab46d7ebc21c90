/*
 * Sends a chosen sticker by its int id together with a cache string.
 */
package com.torderia.person2vehicle.callback;

public interface StickersGalleryDiallogFragmentCallback extends FailureCallback {
  void onSendStickers(int stickerId, String cache);
}
