/*
 * Keeps a fixed-length list in 1024-slot pages, so an edit yields a new list that shares every
 * untouched page with the old one. An Editor copies the directory and each changed page once, then
 * build publishes the result; changes skips pages that both lists share.
 */
package dev.evneno.model;

import java.util.AbstractList;
import java.util.BitSet;
import java.util.List;
import java.util.Objects;
import java.util.RandomAccess;
import java.util.function.IntConsumer;

/** Persistent immutable list backed by 1024-element pages. Complexity: get O(1); replacing isolates one page, but publishing still allocates the page directory. */
public final class PagedList<T> extends AbstractList<T> implements RandomAccess {
    private static final int PAGE = 1024;
    private final Object[][] pages;
    private final int size;

    private PagedList(Object[][] pages, int size) {
        this.pages = pages;
        this.size = size;
    }

    public static <T> PagedList<T> empty(int size) {
        Object[][] pages = new Object[(size + PAGE - 1) / PAGE][];
        // The last page is cut to the remainder: size 2500 gives pages of 1024, 1024 and 452
        // slots, and size 0 gives no pages.
        for (int i = 0; i < pages.length; i++) pages[i] = new Object[Math.min(PAGE, size - i * PAGE)];
        return new PagedList<>(pages, size);
    }

    public static <T> PagedList<T> copyOf(List<T> values) {
        // Returned as is, because a built list's pages are only written through editor clones,
        // never in place.
        if (values instanceof PagedList<T> paged) return paged;
        PagedList<T> result = empty(values.size());
        for (int i = 0; i < values.size(); i++) result.pages[i / PAGE][i % PAGE] = values.get(i);
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override public T get(int index) { Objects.checkIndex(index, size); return (T) pages[index / PAGE][index % PAGE]; }
    @Override public int size() { return size; }
    public Editor<T> edit() { return new Editor<>(this); }

    public static final class Editor<T> {
        private final PagedList<T> original;
        private Object[][] pages;
        private final BitSet copied = new BitSet();
        private boolean finished;

        private Editor(PagedList<T> original) { this.original = original; }

        public void set(int index, T value) {
            if (finished) throw new IllegalStateException("Snapshot editor already published");
            Objects.checkIndex(index, original.size);
            int page = index / PAGE, offset = index % PAGE;
            // Writing the same reference does nothing, so an editor with no real change builds
            // back the original list.
            if ((pages == null ? original.pages : pages)[page][offset] == value) return;
            if (pages == null) pages = original.pages.clone();
            // The copied bit ensures a page is cloned only on its first write; later writes hit
            // this editor's private copy, never a shared page.
            if (!copied.get(page)) { pages[page] = pages[page].clone(); copied.set(page); }
            pages[page][offset] = value;
        }
        /**
         * Finishing blocks later set calls, which would otherwise write into pages the built list
         * now owns.
         */
        public PagedList<T> build() { finished = true; return pages == null ? original : new PagedList<>(pages, original.size); }
    }

    /** Reports every changed index when both lists have equal length. Complexity: O(n). */
    public static <T> boolean changes(List<T> a, List<T> b, IntConsumer changed) {
        if (a.size() != b.size()) return false;
        if (a == b) return true;
        if (a instanceof PagedList<T> left && b instanceof PagedList<T> right) {
            // Pages shared by reference cannot differ, so only pages an editor replaced are
            // scanned; elements are compared by identity, not equals.
            for (int i = 0; i < left.pages.length; i++) if (left.pages[i] != right.pages[i])
                for (int j = 0; j < left.pages[i].length; j++) if (left.pages[i][j] != right.pages[i][j])
                    changed.accept(i * PAGE + j);
        } else for (int i = 0; i < a.size(); i++) if (a.get(i) != b.get(i)) changed.accept(i);
        return true;
    }
}
