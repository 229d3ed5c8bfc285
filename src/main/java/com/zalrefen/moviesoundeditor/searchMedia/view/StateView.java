/*
 * A ViewFlipper that shows one of four child screens (landing, loading, content or empty), each
 * inflated from a layout resource given as an XML attribute. The constructor reads the four
 * resource ids, onFinishInflate inflates them as children and records each child's index, and
 * showContent and showEmpty later flip to a stored index. The getters return the inflated
 * children, and they are null until onFinishInflate has run.
 */
package com.zalrefen.moviesoundeditor.searchMedia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewFlipper;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.state.StyleableAttrs;

public class StateView extends ViewFlipper {

    private View contentView;
    private View emptyView;
    private View landingView;
    private View loadingView;

    private boolean hasAttributes;

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    public StateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The ids must be read here, because onFinishInflate uses them to inflate the children.
        readAttributes(context, attrs);
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    private View inflateChild(@LayoutRes int layoutRes) {
        // With attachToRoot false, this parent supplies the layout params, and the explicit
        // addView appends the view after any children that are already present.
        final View view = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        addView(view);
        updateChildIndices();
        return view;
    }

    // -------------------------------------------------------------------------
    // Attributes
    // -------------------------------------------------------------------------

    @LayoutRes
    private int contentResId;

    @LayoutRes
    private int emptyResId;

    @LayoutRes
    private int landingResId;

    @LayoutRes
    private int loadingResId;

    private void readAttributes(@NonNull Context context, @Nullable AttributeSet attrs) {
        hasAttributes = attrs != null;
        if (!hasAttributes) return;

        final TypedArray a = context.obtainStyledAttributes(
                attrs, StyleableAttrs.STATE_VIEW);
        // TypedArray positions follow StyleableAttrs.STATE_VIEW: 0 is content, 1 is empty, 2 is
        // landing and 3 is loading. An absent attribute yields 0.
        landingResId = a.getResourceId(2, 0);
        loadingResId = a.getResourceId(3, 0);
        contentResId = a.getResourceId(0, 0);
        emptyResId = a.getResourceId(1, 0);
        a.recycle();
    }

    // -------------------------------------------------------------------------
    // Child Indices
    // -------------------------------------------------------------------------

    private int contentIndex;
    private int emptyIndex;
    private int landingIndex;
    private int loadingIndex;

    /**
     * Each index is looked up by view identity rather than assumed, because children declared in
     * XML come first. With no XML children, landing is 0 and empty is 3; with one such child,
     * landing is 1 and empty is 4.
     */
    protected void updateChildIndices() {
        landingIndex = indexOfChild(landingView);
        loadingIndex = indexOfChild(loadingView);
        contentIndex = indexOfChild(contentView);
        emptyIndex = indexOfChild(emptyView);
    }

    // -------------------------------------------------------------------------
    // onFinishInflate
    // -------------------------------------------------------------------------

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views still null during the earlier inflateChild calls get their real index only from
        // the final updateChildIndices below. ViewFlipper starts on child 0, which is landing only
        // when the layout declares no children of its own.
        landingView = inflateChild(landingResId);
        loadingView = inflateChild(loadingResId);
        contentView = inflateChild(contentResId);
        emptyView = inflateChild(emptyResId);
        updateChildIndices();
    }

    // -------------------------------------------------------------------------
    // Display Child Methods
    // -------------------------------------------------------------------------

    public void showContent() {
        // post runs the switch on the view's UI thread, so this can be called from a background
        // thread. The index is read when the Runnable runs, not when it is posted.
        post(new Runnable() { @Override public void run() {
            setDisplayedChild(contentIndex);
        }});
    }

    public void showEmpty() {
        post(new Runnable() { @Override public void run() {
            setDisplayedChild(emptyIndex);
        }});
    }

    // -------------------------------------------------------------------------
    // Content View
    // -------------------------------------------------------------------------

    public View getContentView() {
        return contentView;
    }

    // -------------------------------------------------------------------------
    // Empty View
    // -------------------------------------------------------------------------

    public View getEmptyView() {
        return emptyView;
    }

    // -------------------------------------------------------------------------
    // Landing View
    // -------------------------------------------------------------------------

    public View getLandingView() {
        return landingView;
    }

    // -------------------------------------------------------------------------
    // Loading View
    // -------------------------------------------------------------------------

    public View getLoadingView() {
        return loadingView;
    }
}
