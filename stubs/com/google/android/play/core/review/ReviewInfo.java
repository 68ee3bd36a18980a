// Stand-in for Play in-app review's ReviewInfo: never handed out here.
package com.google.android.play.core.review;

public abstract class ReviewInfo {
}
