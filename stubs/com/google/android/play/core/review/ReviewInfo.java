// Stand-in for the Play Core in-app review library: the token needed to launch a review flow.
package com.google.android.play.core.review;

public class ReviewInfo {

    ReviewInfo() {
    }
}
