/*
 * Closes the owner's loading dialog on the first new picture after loadPage. Clearing the field
 * makes later pictures skip this until loadPage shows another dialog.
 */
package com.evvevik.bs.freeapp.pages;

import android.graphics.Picture;
import android.webkit.WebView;

final class WebPictureListener implements WebView.PictureListener {
        final WebPageTab owner;
        WebPictureListener(WebPageTab owner) {
           super();
           this.owner = owner;
        }
        @Override
        public void onNewPicture(WebView view, Picture picture) {
           if (owner.loadingDialog != null) {
              owner.loadingDialog.dismiss();
              owner.loadingDialog = null;
           }
        }
     }
