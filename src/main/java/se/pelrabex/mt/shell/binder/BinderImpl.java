/*
 * Hosts pages as tabs: each opened page is keyed by its Swing component, inserted at a tab index
 * chosen from a requested position, and shown with a custom tab component carrying title, icon and
 * a dirty marker. Every selection change re-enables the close actions and moves the selected
 * page's content to the end of a history list, which previousPage and page removal use to pick a
 * tab. Closing always goes through closePages, which filters the pages, may ask about unsaved ones
 * on the calling thread, then saves and removes them via a SwingWorker on a single-thread
 * executor. Language events from the store close or refresh the pages.
 */
package se.pelrabex.mt.shell.binder;

import galvovan.util.ExceptionHandler;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.IntPredicate;
import java.util.stream.IntStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.TabbedPaneUI;

import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.event.MTLanguageListener;
import se.pelrabex.extensions.ui.Binder;
import se.pelrabex.extensions.ui.BinderEvent;
import se.pelrabex.extensions.ui.BinderListener;
import se.pelrabex.extensions.ui.Page;
import se.pelrabex.extensions.ui.ShellAction;
import se.pelrabex.mt.shell.DefaultShellActions;
import se.pelrabex.mt.shell.ShellActions;
import se.pelrabex.mt.ui.dialog.CloseWindowDialog;
import se.pelrabex.mt.ui.laf.UIColorScheme;
import se.pelrabex.mt.ui.tabs.nicetabs.DefaultTabComponent;
import se.pelrabex.mt.ui.tabs.nicetabs.NiceTabbedPaneUI;

public class BinderImpl extends JTabbedPane implements Binder, ChangeListener {

    /**
     * The UI is configured for movable, closeable tabs before super.setUI installs it; any other
     * UI is installed unchanged.
     */
    @Override
    public void setUI(TabbedPaneUI ui) {
        if (ui instanceof NiceTabbedPaneUI) {
            ((NiceTabbedPaneUI) ui).setMoveTabs(true);
            ((NiceTabbedPaneUI) ui).setDefaultCloseable(true);
        }
        super.setUI(ui);
    }

    /**
     * Stays false until the constructor has run, so fireStateChanged and stateChanged calls made
     * earlier, including during super() before fields such as pageMap are assigned, are ignored.
     */
    private boolean initialized = false;
    /**
     * Keyed by the page's component, which is the tab content, so a tab index maps to its page via
     * getComponentAt.
     */
    private final Map<Component, Page<?>> pageMap = new HashMap<>();
    /**
     * A single thread, so page saves and close workers run one at a time in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private MTLanguage language;
    private final ShellActions actions;
    /**
     * Cleared by removePage while a tab is removed, so the selection change that removal causes
     * does not re-add the closing page to the history.
     */
    private boolean saveToHistory = true;
    /**
     * Page contents ordered by most recent selection, newest last; contents are compared with
     * equals.
     */
    private final List history = new ArrayList();
    /**
     * The position each open page was requested at; openPageAt compares against it to choose an
     * insertion index.
     */
    private final Map<Page, Integer> pagePositions = new HashMap<>();

    /**
     * The input map is adjusted and initialized set before the language listener is added, so
     * selection events from here on are handled.
     */
    public BinderImpl(final MTStore store, final ShellActions actions) {
        super();
        fixInputMap();
        initialized = true;
        this.actions = actions;
        store.addLanguageListener(new MTLanguageListener() {
            @Override
            public void languageAdded(MTLanguage language) {
                // Closes every user-closeable page without asking about unsaved changes.
                closeAllPages(false, null);
            }

            @Override
            public void languageEdited(MTLanguage language) {
                // No need to do anything for this case
            }

            @Override
            public void languageRemoved(MTLanguage language) {
                closeAllPages(false, null);
            }

            @Override
            public void languageChanged(MTLanguage oldLanguage, MTLanguage newLanguage) {
                // We need to refresh all tab components
                findAllPages().stream().forEach((page) -> {
                    refreshTabComponent(page);
                });
            }
        });
        putClientProperty("__tab_container_bg_color__", UIColorScheme.PELRABEX_TAB_BACKGROUND);

    }

    /**
     * Uses the second-to-last history entry, the page selected before the current one, because
     * reactToNewSelection keeps the current page last. Without history it takes the following tab,
     * wrapping: with 3 tabs and index 2 selected, (2+1)%3 selects 0. If the remembered content is
     * no longer in a tab the index is -1 and the selection stays.
     */
    public void previousPage() {
        if (getTabCount() > 1) {
            int newIndex = (getSelectedIndex() + 1) % getTabCount();
            if (history.size() > 1) {
                newIndex = indexOfPageByContent(history.get(history.size() - 2));
            }
            if (newIndex >= 0) {
                setSelectedIndex(newIndex);
            }
        }
    }

    @Override
    protected void fireStateChanged() {
        // Ordinary change listeners run first; binder listeners and the action and history updates
        // follow only when the selected component belongs to a known page.
        super.fireStateChanged();
        if (initialized) {
            getPage(getSelectedComponent()).ifPresent((page) -> {
                firePageSelected(page);
                reactToNewSelection(page);
            });
        }
    }

    @Override
    public void addBinderListener(BinderListener l) {
        listenerList.add(BinderListener.class, l);
    }

    @Override
    public void removeBinderListener(BinderListener l) {
        listenerList.remove(BinderListener.class, l);
    }

    /**
     * Pages register this binder as their change listener in openPageAt, so any page change
     * refreshes its tab's title, icon, tooltip and dirty marker.
     */
    @Override
    public final void stateChanged(ChangeEvent e) {
        if (initialized && e.getSource() instanceof Page) {
            Page page = (Page) e.getSource();
            refreshTabComponent(page);
        }
    }

    @Override
    public void setToolTipTextAt(int index, String toolTipText) {
        // A null or empty tooltip leaves the tab's current tooltip in place instead of clearing
        // it.
        if (toolTipText == null || toolTipText.isEmpty()) {
            return;
        }
        super.setToolTipTextAt(index, toolTipText);
    }

    @Override
    public List<Page<?>> findAllPages() {
        // Copies the map values, which have no order, and sorts them by orderOfPage so the list
        // follows the tabs as displayed, including tabs moved by the user.
        List<Page<?>> result = new ArrayList<>(pageMap.values());

        // Let's sort the pages in the order in which they appear
        Collections.sort(result, new Comparator<Page>() {
            @Override
            public int compare(Page o1, Page o2) {
                if (orderOfPage(o1) > orderOfPage(o2)) {
                    return 1;
                }
                if (orderOfPage(o1) < orderOfPage(o2)) {
                    return -1;
                }
                return 0;
            }
        });
        return result;
    }

    @Override
    public Page getSelectedPage() {
        return getPage(getSelectedComponent()).orElse(null);
    }

    public Page findPage(Page page) {
        int index = indexOfPage(page);
        // Only returns the page while it sits in a tab; pages are matched by identity.
        return index >= 0 ? pageMap.get(getComponentAt(index)) : null;
    }

    public boolean isAttached(Page page) {
        // A page with no tab, or whose tab component is not a TabComponent, counts as not
        // attached.
        int index = indexOfPage(page);
        if (index >= 0) {
            Object tabComponent = getTabComponentAt(index);
            if (tabComponent instanceof TabComponent) {
                return ((TabComponent) tabComponent).isAttached();
            }
        }
        return false;
    }

    @Override
    public Page findPageByContent(Object content) {
        // Returns the first tab whose page content equals the given content.
        int index = indexOfPageByContent(content);
        return index >= 0 ? pageMap.get(getComponentAt(index)) : null;
    }

    @Override
    public Optional<Page<?>> findPageByTag(String tag) {
        // Pages with no tag never match; with duplicate tags the pick follows HashMap iteration
        // order, which is not the tab order.
        return pageMap.values().stream()
                .filter(page -> page.getTag().map(tag::equals).orElse(false))
                .findFirst();
    }

    @Override
    public void closePage(Page page, boolean checkForUnsavedChanges, Runnable callback) {
        closePage(page, checkForUnsavedChanges, callback, false);
    }

    /**
     * With forceClose true, closePages skips the page's canClose veto; the unsaved-changes prompt
     * still applies.
     */
    public void closePage(Page page, boolean checkForUnsavedChanges, Runnable callback, boolean forceClose) {
        Collection<Page> pages = new ArrayList<>();
        pages.add(page);
        closePages(pages, checkForUnsavedChanges, callback, forceClose);
    }

    @Override
    public void closeCurrentPage(boolean checkForUnsavedChanges, Runnable callback) {
        // Expects a selected tab whose tab component is a TabComponent; attached pages are left
        // open.
        TabComponent c = (TabComponent) getTabComponentAt(getSelectedIndex());
        if (c.isUserCloseable()) {
            getPage(getSelectedComponent()).ifPresent((page) -> {
                Collection<Page> pages = new ArrayList<>();
                pages.add(page);
                closePages(pages, checkForUnsavedChanges, callback, false);
            });
        }
    }

    @Override
    public void closeAllPages(boolean checkForUnsavedChanges, Runnable callback) {
        closeAllPages(checkForUnsavedChanges, callback, false, false);
    }

    @Override
    public void closeOtherPages(boolean checkForUnsavedChanges, Runnable callback) {
        // Collects every tab except the selected one, skipping attached tabs.
        Collection<Page> pages = new ArrayList<>();
        for (int i = 0; i < getTabCount(); i++) {
            if (i != getSelectedIndex()) {
                TabComponent c = (TabComponent) getTabComponentAt(i);
                if (c.isUserCloseable()) {
                    getPage(getComponentAt(i)).ifPresent(pages::add);
                }
            }
        }
        closePages(pages, checkForUnsavedChanges, callback, false);
    }

    public final void openPageAt(final Page page, final int position) {
        openPageAt(page, position, false, true);
    }

    @Override
    public final void openPage(final Page page) {
        // Integer.MAX_VALUE is never greater than a recorded position, so the page goes after
        // every tab with a recorded position.
        openPageAt(page, Integer.MAX_VALUE);
    }

    public void openAttachedPage(final Page page) {
        openAttachedPage(page, Integer.MAX_VALUE);
    }

    @Override
    public void openAttachedPage(final Page page, int relativePosition) {
        // Attached tabs get no close button and are excluded from close, close-all and
        // close-others, except closeAllPages with closeUncloseable.
        openPageAt(page, relativePosition, true, true);
    }

    /**
     * closeUncloseable adds attached tabs as well; forceClose overrides each page's canClose.
     */
    public void closeAllPages(boolean checkForUnsavedChanges, Runnable callback, boolean forceClose, boolean closeUncloseable) {
        Collection<Page> pages = new ArrayList<>();
        for (int i = 0; i < getTabCount(); i++) {
            if (closeUncloseable) {
                getPage(getComponentAt(i)).ifPresent(pages::add);
            } else {
                TabComponent c = (TabComponent) getTabComponentAt(i);
                if (c.isUserCloseable()) {
                    getPage(getComponentAt(i)).ifPresent(pages::add);
                }
            }
        }
        closePages(pages, checkForUnsavedChanges, callback, forceClose);
    }

    public boolean hasUnsavedChanges() {
        // Checks every known page, whether or not it is selected.
        for (Page page : pageMap.values()) {
            if (!page.isSaved()) {
                return true;
            }
        }
        return false;
    }

    public void saveCurrentPage() {
        // Submits the page's save to the executor and returns without waiting; the result is not
        // read, and a page without a save callable is skipped.
        getPage(getSelectedComponent()).ifPresent((page) -> {
            if (!page.isSaved()) {
                Callable<Boolean> saveCode = page.getSaveCallable();
                if (saveCode != null) {
                    executor.submit(saveCode);
                }
            }
        });
    }

    /**
     * Updates each page, then its tab title and tooltip; an empty title leaves the old tooltip
     * because of the setToolTipTextAt override.
     */
    public void setLanguage(MTLanguage language) {
        this.language = language;
        for (Page page : pageMap.values()) {
            page.setLanguage(language);
            int index = indexOfPage(page);
            if (index != -1) {
                setTitleAt(index, page.getTitle());
                setToolTipTextAt(index, page.getTitle());
            }
        }
    }

    public void openPageAtNoSelect(final Page page, final int position) {
        openPageAt(page, position, false, false);
    }

    private void openPageAt(final Page page, final int position, boolean attached, boolean selectOnOpen) {

        // An already open page is not added again; it is only selected when selectOnOpen is set.
        if (indexOfPage(page) != -1) {
            if (selectOnOpen) {
                setSelectedIndex(indexOfPage(page));
            }
            return;
        }
        page.addChangeListener(this);
        pageMap.put(page.getComponent(), page);
        // Content is appended even when the tab is not selected, so it counts as the latest
        // history entry until another selection.
        history.add(page.getContent());

        int insertionIndex = 0;

        // Find out where we should insert the tab according to position
        for (; insertionIndex < getTabCount(); insertionIndex++) {
            Component c = getComponentAt(insertionIndex);
            Page tabPage = pageMap.get(c);
            Integer relativePosition = pagePositions.get(tabPage);
            if (relativePosition == null) {
                break;
            }
            if (relativePosition > position) {
                break;
            }
        }
        pagePositions.put(page, position);
        // A null or empty title leaves the tooltip null.
        String tip = null;
        if (page.getTitle() != null) {
            if (!page.getTitle().isEmpty()) {
                tip = page.getTitle();
            }
        }
        insertTab(page.getTitle(), page.getIcon(24), page.getComponent(), tip, insertionIndex);
        // Non-attached tabs are closable; a close click asks about unsaved changes and respects
        // canClose.
        TabComponent tabComponent = new TabComponent(
                page.getTitle(),
                page.getTitle(),
                page.getIcon(24),
                attached == false,
                attached) {
            @Override
            public void closeRequested() {
                if (!attached) {
                    BinderImpl.this.closePages(Arrays.asList(page), true, null, false);
                }
            }
        };
        tabComponent.setSaved(page.isSaved());
        tabComponent.setSelectedForeground(UIColorScheme.MAIN_COLOR_MEDIUM);
        setTabComponentAt(insertionIndex, tabComponent);
        // Selecting fires fireStateChanged, so listeners get pageSelected and the history update
        // before pageOpened.
        if (selectOnOpen) {
            setSelectedComponent(page.getComponent());
        }
        firePageOpened(page);
    }

    /**
     * Tabs without a TabComponent fall back to the JTabbedPane title, icon and tooltip.
     */
    private void refreshTabComponent(Page page) {
        int index = indexOfPage(page);
        if (index >= 0) {
            Object tabComponent = getTabComponentAt(index);
            if (tabComponent instanceof TabComponent) {
                TabComponent tc = (TabComponent) tabComponent;
                tc.setSaved(page.isSaved());
                tc.changeIcon(page.getIcon(24));
                tc.changeTitle(page.getTitle());
                tc.setToolTipText(page.getTitle());
            } else {
                setTitleAt(index, page.getTitle());
                setIconAt(index, page.getIcon(24));
                setToolTipTextAt(index, page.getTitle());
            }
        }
    }

    /**
     * A tab counts as closable only if its tab component is a non-attached TabComponent. Example:
     * tabs [attached, normal] with index 0 selected disable Close but enable Close All and Close
     * Others.
     */
    private void reactToNewSelection(final Page page) {
        if (initialized) {
            IntPredicate closable = index -> {
                Object c = getTabComponentAt(index);
                return c instanceof TabComponent && ((TabComponent) c).isUserCloseable();
            };
            boolean currentClosable = closable.test(getSelectedIndex());
            boolean hasClosable = IntStream.range(0, getTabCount()).anyMatch(closable);
            boolean othersClosable = IntStream.range(0, getTabCount())
                    .anyMatch(index -> index != getSelectedIndex() && closable.test(index));
            setActionEnabled(DefaultShellActions.ActionID.CLOSE, currentClosable);
            setActionEnabled(DefaultShellActions.ActionID.CLOSE_ALL, hasClosable);
            setActionEnabled(DefaultShellActions.ActionID.CLOSE_OTHERS, othersClosable);
            if (saveToHistory && page != null) {
                Object content = page.getContent();
                // Removing before adding moves the content to the end instead of duplicating it.
                history.remove(content);
                history.add(content);
            }
        }
    }

    /**
     * Actions the ShellActions instance does not provide are ignored.
     */
    private void setActionEnabled(DefaultShellActions.ActionID id, boolean enabled) {
        ShellAction action = actions.getAction(id);
        if (action != null) {
            action.setEnabled(enabled);
        }
    }

    private void closePages(Collection<Page> pages, final boolean saveChanges, final Runnable callback, boolean forceClose) {
        if (!pages.isEmpty()) {

            // The copy lets the iterator remove entries even when the caller passed a fixed-size
            // list such as Arrays.asList, and leaves the caller's collection unchanged.
            pages = new ArrayList<>(pages);
            // Let's remove all pages for which closing is currently prohibited
            Iterator<Page> it = pages.iterator();
            while (it.hasNext()) {
                Page page = it.next();
                // Drops pages that are no longer in a tab and, unless forced, those whose canClose
                // returns false.
                if (indexOfPage(page) == -1 || (!forceClose && !page.canClose())) {
                    it.remove();
                }
            }
            ClosePagesWorker worker = new ClosePagesWorker(pages, saveChanges, callback);
            // The unsaved-changes dialog runs here on the calling thread; on cancel nothing is
            // submitted, nothing closes and the callback never runs. If filtering left no pages,
            // the worker still runs and calls the callback.
            worker.checkUnsavedChanges();
            if (worker.shouldExecute()) {
                executor.submit(worker);
            }
        } else if (callback != null) {
            // An empty request runs the callback immediately on the calling thread.
            callback.run();
        }
    }

    private void removePage(Page page) {
        int index = indexOfPage(page);
        if (index != -1) {
            // Keep selection changes during removal out of the history
            saveToHistory = false;
            Page removed = pageMap.remove(page.getComponent());
            pagePositions.remove(removed);
            history.remove(page.getContent());
            page.removeChangeListener(this);
            removeTabAt(index);
            // Listeners hear of the close before the next selection is made.
            firePageClosed(page);
            saveToHistory = true;
            // Let's select the previously active component
            if (!history.isEmpty()) {
                index = indexOfPageByContent(history.get(history.size() - 1));
                if (index != -1) {
                    setSelectedIndex(index);
                }
            }
        }
        // The page is disposed even when it was no longer in a tab.
        page.dispose();
    }

    private int indexOfPage(Page page) {
        // Linear scan comparing by identity; -1 when the page has no tab.
        for (int i = 0; i < getTabCount(); i++) {
            Page currentPage = pageMap.get(getComponentAt(i));
            if (page == currentPage) {
                return i;
            }
        }
        return -1;
    }

    private int orderOfPage(Page page) {
        int index = indexOfPage(page);
        TabbedPaneUI myUI = this.getUI();
        // With NiceTabbedPaneUI the UI's order for the component is used, so tabs moved by the
        // user sort by their displayed place; otherwise the tab index is used.
        if (myUI instanceof NiceTabbedPaneUI) {
            return NiceTabbedPaneUI.getOrderFor(this, page.getComponent());
        }
        return index;
    }

    private int indexOfPageByContent(Object content) {
        for (int i = 0; i < getTabCount(); i++) {
            Page currentPage = pageMap.get(getComponentAt(i));
            // Null content never matches, and tabs whose component is not a known page are
            // skipped.
            if (content != null && currentPage != null) {
                if (content.equals(currentPage.getContent())) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void firePageSelected(Page page) {
        BinderEvent evt = new BinderEvent(this, 2, page);
        // Listeners are the ones added through addBinderListener, sharing JComponent's
        // listenerList with other listener types.
        for (BinderListener l : this.listenerList.getListeners(BinderListener.class)) {
            l.pageSelected(evt);
        }
    }

    private void firePageOpened(Page page) {
        BinderEvent evt = new BinderEvent(this, 0, page);
        for (BinderListener l : this.listenerList.getListeners(BinderListener.class)) {
            l.pageOpened(evt);
        }
    }

    private void firePageClosed(Page page) {
        BinderEvent evt = new BinderEvent(this, 1, page);
        for (BinderListener l : this.listenerList.getListeners(BinderListener.class)) {
            l.pageClosed(evt);
        }
    }

    /**
     * Putting null for a keystroke removes its binding in the parent map: Ctrl+Up from the
     * ancestor-of-focused map and Ctrl+Down from the focused map, and only when a parent exists.
     */
    private void fixInputMap() {
        // Fix hotkeys for swapping tabs
        KeyStroke ctrlUp = KeyStroke.getKeyStroke(KeyEvent.VK_UP,
                InputEvent.CTRL_DOWN_MASK);
        KeyStroke ctrlDown = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,
                InputEvent.CTRL_DOWN_MASK);
        InputMap inputMap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        if (inputMap.getParent() != null) {
            inputMap.getParent().put(ctrlUp, null);
        }
        inputMap = getInputMap(JComponent.WHEN_FOCUSED);
        if (inputMap.getParent() != null) {
            inputMap.getParent().put(ctrlDown, null);
        }
    }

    /**
     * Empty for a null component or one that belongs to no page.
     */
    private Optional<Page> getPage(Component c) {
        return Optional.ofNullable(pageMap.get(c));
    }

    /**
     * Runs in three steps: checkUnsavedChanges on the caller's thread, doInBackground on the
     * executor thread, then done on the Swing event thread, which removes the pages.
     */
    private class ClosePagesWorker extends SwingWorker<Boolean, Void> {

        private Collection<Page> allPages;
        private Collection<Page> unsavedPages;
        private boolean saveChanges;
        private Runnable callback;
        // Dialog result: 0 = save, 1 = don't save, 2 = cancel
        private int userOption = JOptionPane.NO_OPTION;

        public ClosePagesWorker(Collection<Page> allPages, boolean saveChanges, Runnable callback) {
            this.allPages = allPages;
            this.saveChanges = saveChanges;
            this.callback = callback;
        }

        public boolean shouldExecute() {
            return userOption != JOptionPane.CANCEL_OPTION;
        }

        /**
         * unsavedPages stays null when saveChanges is false; doInBackground reads it only after a
         * YES answer, which needs the dialog and so saveChanges.
         */
        public void checkUnsavedChanges() {
            if (saveChanges) {
                unsavedPages = new ArrayList<>(allPages);
                Iterator<Page> it = unsavedPages.iterator();
                while (it.hasNext()) {
                    Page page = it.next();
                    // Saved pages and those not asking before closing are left out of the prompt.
                    if (page.isSaved() || !page.isAskBeforeClosingUnsaved()) {
                        it.remove();
                    }
                }
                if (!unsavedPages.isEmpty()) {
                    Window w = SwingUtilities.getWindowAncestor(BinderImpl.this);
                    // With no JFrame ancestor the dialog gets a null owner.
                    JFrame frame = w instanceof JFrame ? (JFrame) w : null;
                    userOption = CloseWindowDialog.showDialog(frame);
                }
            }
        }

        @Override
        protected Boolean doInBackground() throws Exception {
            // Saves run in collection order; a page with no save callable counts as saved.
            if (userOption == JOptionPane.YES_OPTION) {
                for (Page page : unsavedPages) {
                    Callable<Boolean> saveCode = page.getSaveCallable();
                    if (saveCode != null) {
                        // Abort everything if one of the pages can't be saved
                        if (!saveCode.call()) {
                            // Returning false keeps every page open, including pages already
                            // saved.
                            return false;
                        }
                    }
                }
            }
            return true;
        }

        @Override
        protected void done() {
            try {
                // get() rethrows any exception from doInBackground, which is shown and leaves all
                // pages open with the callback not run.
                if (get()) {
                    for (Page page : allPages) {
                        removePage(page);
                    }
                    if (callback != null) {
                        callback.run();
                    }
                }
            } catch (Exception ex) {
                ExceptionHandler.show(ex);
            }
        }
    }

    /**
     * Popup triggers differ by platform, so both press and release are checked.
     */
    private class TabComponent extends DefaultTabComponent {

        public TabComponent(String title, String tooltip, Icon icon, boolean closable, boolean attached) {
            super(title, tooltip, icon, closable, attached);
            setBorder(BorderFactory.createEmptyBorder());
            addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    if (e.isPopupTrigger()) {
                        popup();
                    }
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    if (e.isPopupTrigger()) {
                        popup();
                    }
                }

                private void popup() {
                    // The cast requires ShellActions to return SwingActionWrapper instances for
                    // the close actions.
                    Action delegate = ((DefaultShellActions.SwingActionWrapper) BinderImpl.this.actions.getAction(DefaultShellActions.ActionID.CLOSE_OTHERS)).getAction();
                    AbstractAction closeOthersAction = new AbstractAction((String) delegate.getValue(Action.NAME)) {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // Selects this tab's page first, through openPage on an already open
                            // page, so the delegate closes the pages other than the one whose tab
                            // was clicked.
                            for (int i = 0; i < BinderImpl.this.getTabCount(); i++) {
                                if (BinderImpl.this.getTabComponentAt(i) == TabComponent.this) {
                                    Component componentToKeep = BinderImpl.this.getComponentAt(i);
                                    Page pageToKeep = BinderImpl.this.pageMap.get(componentToKeep);
                                    if (pageToKeep != null) {
                                        BinderImpl.this.openPage(pageToKeep);
                                        break;
                                    }
                                }
                            }
                            delegate.actionPerformed(e);
                        }
                    };
                    JPopupMenu menu = new JPopupMenu();
                    menu.add(((DefaultShellActions.SwingActionWrapper) BinderImpl.this.actions.getAction(DefaultShellActions.ActionID.CLOSE)).getAction());
                    menu.add(((DefaultShellActions.SwingActionWrapper) BinderImpl.this.actions.getAction(DefaultShellActions.ActionID.CLOSE_ALL)).getAction());
                    menu.add(closeOthersAction);
                    menu.pack();
                    // Places the menu so its right edge lines up with the tab's right edge, just
                    // below the tab's bottom.
                    int w = menu.getPreferredSize().width;
                    menu.show(TabComponent.this, TabComponent.this.getWidth() - w + 1, TabComponent.this.getHeight() - 1);
                }
            });
        }

        /**
         * Closeable by the user exactly when the tab is not attached.
         */
        public boolean isUserCloseable() {
            return !super.isAttached();
        }

        public void changeTitle(String title) {
            super.setTitle(title);
        }

        public void changeIcon(Icon icon) {
            super.setIcon(icon);
        }

        /**
         * The base component tracks a dirty flag, the inverse of saved.
         */
        public void setSaved(boolean isSaved) {
            super.setDirty(!isSaved);
        }
    }

}
