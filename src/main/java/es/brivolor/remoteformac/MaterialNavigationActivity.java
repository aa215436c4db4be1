/*
 * Base activity that supplies a toolbar, a navigation drawer and one fragment placeholder.
 * Subclasses provide the drawer header layout and the entries, and receive drawer clicks as the
 * click listener. setFragment adds a back-stack entry and pushes the new title onto titlesStack;
 * popBackStack undoes both together, which keeps back navigation and titles in step. The drawer is
 * built in onCreate, so the drawer helpers only work after that.
 */
package es.brivolor.remoteformac;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.Stack;

public abstract class MaterialNavigationActivity extends ActionBarActivity implements Drawer.OnDrawerItemClickListener {

    private Toolbar toolbar;
    private Drawer.Result drawer;
    /**
     * Titles in the order they were set, with the current toolbar title on top. After onCreate it
     * holds the initial activity title twice: once from the explicit push and once from setTitle.
     */
    private Stack<CharSequence> titlesStack;
    /**
     * The main_container view; addViewOverlay appends views to it.
     */
    private ViewGroup mainLayout;


    protected abstract int onCreateHeaderView();

    public abstract IDrawerItem[] onCreateDrawerItems();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // set base layout
        setContentView(R.layout.activity_main);
        mainLayout = (ViewGroup) findViewById(R.id.main_container);

        // init titles stack
        titlesStack = new Stack<CharSequence>();
        titlesStack.push(getTitle());

        // setting toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // init drawer
        drawer = new Drawer()
                .withActivity(this)
                .withToolbar(toolbar)
                .addDrawerItems(onCreateDrawerItems())
                .withHeader(onCreateHeaderView())
                .withOnDrawerItemClickListener(this)
                .build();

        setTitle(getTitle());
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    /**
     * Save drawer state
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the drawer's own state next to the activity state.
        drawer.saveInstanceState(outState);
    }


    /**
     * Set toolbar title and push this title in titles stack
     */
    @Override
    public void setTitle(CharSequence title) {
        // An empty title is rejected with an exception. Every setTitle call, including the int
        // overload, pushes onto titlesStack.
        if(title.equals(""))
            throw new RuntimeException("Title cant be null");
        toolbar.setTitle(title);
        titlesStack.push(title);
    }

    public CharSequence getToolbarTitle(){
        return toolbar.getTitle();
    }

    /**
     * Helper method for set toolbar title by resource id
     */
    @Override
    public void setTitle(int titleId) {
        setTitle(getResources().getString(titleId));
    }

    /**
     * Rollback to previous fragment
     */
    public void popBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack();

        // Example: with stack [Home, Mail], the first pop drops Mail, the second returns Home, and
        // setTitle pushes Home back, which leaves [Home] with Home shown.
        titlesStack.pop();
        setTitle(titlesStack.pop());
    }

    /**
     * Back button handling:
     * 1. If the back stack has more than one entry, pop it
     * 2. Otherwise, if the drawer is open, clear the back stack and use the default handling
     * 3. Otherwise open the drawer
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 1) {
            popBackStack();
        } else if (isDrawerOpened()) {
            clearBackStack();
            super.onBackPressed();
        } else {
            openDrawer();
        }
    }

    public void updateDrawerItem(IDrawerItem item, int pos){
        drawer.updateItem(item, pos);
    }


    public void clearBackStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        // The count is read once. Each popBackStackImmediate removes one entry synchronously, so
        // the loop empties the fragment back stack; titlesStack is left as it is.
        for (int i = 0; i < count; ++i) {
            fragmentManager.popBackStackImmediate();
        }
    }

    /**
     * Set current fragment to center container
     *
     * @param fragment fragment to set
     * @param titleId  title for set
     */
    public void setFragment(Fragment fragment, int titleId) {
        FragmentManager fm = getSupportFragmentManager();
        // replace swaps out whatever sits in fragment_placeholder, and addToBackStack lets
        // popBackStack restore it.
        fm.beginTransaction()
                .replace(R.id.fragment_placeholder, fragment)
                .addToBackStack(null)
                .commit();

        setTitle(titleId);
    }

    public void setFragment(Fragment fragment, String title) {
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
                .replace(R.id.fragment_placeholder, fragment)
                .addToBackStack(null)
                .commit();

        setTitle(title);
    }

    public IDrawerItem getItemAt(int i) {
        // Index into the drawer's current item list; an index out of range throws from List.get.
        return drawer.getDrawerItems().get(i);
    }

    public void openDrawer() {
        drawer.openDrawer();
    }


    public void closeDrawer() {
        drawer.closeDrawer();
    }

    public boolean isDrawerOpened() {
        return drawer.isDrawerOpen();
    }

    public View getHeaderView() {
        return drawer.getHeader();
    }

    public void addViewOverlay(View v){
        mainLayout.addView(v);
    }



}
