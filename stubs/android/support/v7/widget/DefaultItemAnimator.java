/*
 * Stand-in for the v7 support library's DefaultItemAnimator, which no registry here serves; the
 * stand-in RecyclerView changes its rows without animation.
 */
package android.support.v7.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
