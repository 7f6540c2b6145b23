/*
 * Test helpers that search a view tree, the root included, for views of a type or for the TextView
 * showing a given text.
 */
package jp.co.valvilio.reward.rewardsdk.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Finds, in a view tree, the views a person sees on the screen. */
public final class Views {

    /**
     * Searches depth-first with parents before children; the list is empty when nothing matches.
     */
    public static <T> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) found.add(type.cast(view));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(find(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    /**
     * Subclasses such as Button match too; get() throws NoSuchElementException when no TextView
     * shows the value.
     */
    public static TextView text(View root, String value) {
        return find(root, TextView.class).stream()
                .filter(v -> value.equals(v.getText().toString())).findFirst().get();
    }
}
