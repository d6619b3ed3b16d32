/*
 * Runs the side menu: a list of fixed menu rows, swapped for a search result list while the search
 * box has text. Rows are told apart by their view id, and most of them send the host activity a
 * section, update or color choice through Listener; one row opens a web page instead.
 * setCollections supplies the search data, and setUpdatesCount feeds the menu adapter, which
 * exists only once the view is built. Closing the sliding menu hides the keyboard.
 */
package com.dordavik.catalog.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.dordavik.catalog.BaseActivity;
import com.dordavik.catalog.ColorsActivity;
import com.dordavik.catalog.R;
import com.dordavik.catalog.adapters.MenuAdapter;
import com.dordavik.catalog.adapters.SearchAdapter;
import com.dordavik.catalog.database.CollectionModel;
import com.dordavik.catalog.database.ColorModel;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

public class MenuFragment extends ListFragment {

    private MenuAdapter menuAdapter;
    /**
     * Null until setCollections is called; every use below checks for that.
     */
    private SearchAdapter searchAdapter;
    private Listener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        final EditText searchView = (EditText) view.findViewById(R.id.searchView);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                // Text in the box switches to the search adapter, and later characters only
                // refilter it. Until setCollections has been called, typing keeps the menu rows.
                if (length > 0 && !(getListView().getAdapter() instanceof SearchAdapter) && searchAdapter != null) {
                    getListView().setAdapter(searchAdapter);
                }
                // Clearing the box goes back to menuAdapter, which keeps the updates count.
                if (length == 0) {
                    getListView().setAdapter(menuAdapter);
                } else {
                    if (searchAdapter != null)
                        searchAdapter.filter(s.toString().toLowerCase());
                }
            }
        });
        ((BaseActivity) getActivity()).getSlidingMenu().setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                // Hides the soft keyboard that the search box may have opened once the menu slides
                // shut.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            }
        });
        // Created here but attached in onActivityCreated, once getListView can be used.
        menuAdapter = new MenuAdapter(getActivity());

        return view;
    }

    /**
     * Builds a new search adapter on each call; a list already showing the old one keeps it until
     * the text is cleared and typed again.
     */
    public void setCollections(ArrayList<CollectionModel> collections) {
    	searchAdapter = new SearchAdapter(getActivity(), collections);
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setAdapter(menuAdapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Switches on the row view's id, not on position, so menu rows are found by layout id and
        // anything else falls to the search case.
        switch (v.getId()) {

            case R.id.wishlist:
                // true selects the wishlist section, false the collections.
                listener.onSectionSelected(true);
                break;

            case R.id.collections:
                if (getActivity() instanceof ColorsActivity) {
                    // From ColorsActivity this row acts as Back instead of asking the listener.
                    getActivity().onBackPressed();
                } else {
                    listener.onSectionSelected(false);
                }
                break;

            case R.id.update:
            	listener.onUpdateSelected();
                break;

            case R.id.dance:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://dances.example"));
                // Throws ActivityNotFoundException if no app can view the link.
                startActivity(intent);
                break;
                
            default:
                if (searchAdapter != null && listener != null) {
                    // position indexes searchAdapter, so this only matches the tapped row
                    // while that adapter is displayed.
                    listener.onColorSelected((ColorModel) searchAdapter.getItem(position));
                }
        }
    }

    /**
     * Needs onCreateView to have run, since menuAdapter is created there.
     */
    public void setUpdatesCount(int updatesCount) {
        menuAdapter.setUpdatesCount(updatesCount);
    }
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement Listener; the rethrow names the interface it lacks.
			listener = (Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement MenuFragment.Listener");
        }
	}

    public interface Listener {
        void onColorSelected(ColorModel colorModel);
        void onSectionSelected(boolean wishlist);
        void onUpdateSelected();
    }

}
