/*
 * Abstract list fragment that shows every rule configuration stored by DatabaseManager. Subclasses
 * supply the row selector, the row paddings and whether the selected variation is marked. Each
 * onResume reloads the list from the database and restores the previous selection by equality. The
 * host activity must implement VariationsListInterface.
 */
package com.telroro.chinesepoker.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.telroro.chinesepoker.adapters.VariationsAdapter;
import com.telroro.chinesepoker.dbutils.DatabaseManager;
import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.model.RuleConfiguration;

import java.util.List;

/**
 * A {@link android.support.v4.app.ListFragment} showing a list of items.
 */
public abstract class VariationsListBaseFragment extends SherlockListFragment {

	/**
	 * Replaced with a fresh database read on every createListAdapter call.
	 */
	protected List<RuleConfiguration> mValues;
		
	protected VariationsAdapter mVariationsAdapter;
	
	protected ListView mListView;
	
	/**
	 * Cast from the host activity, so an activity that does not implement the interface causes a
	 * ClassCastException in onCreateView.
	 */
	protected VariationsListInterface mVariationsListInterface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        mListView = (ListView)rootView.findViewById(android.R.id.list);
        TextView tv = (TextView) rootView.findViewById(android.R.id.empty);
		tv.setText(R.string.list_no_rules);
		mVariationsListInterface = (VariationsListInterface) getActivity();
		
		// Must run before createListAdapter, which onResume and
		// onRestoreSavedSelectedConfiguration call after the view exists.
		DatabaseManager.init(getActivity());
		
		// Keeps the fragment instance, and with it the adapter's selection, across configuration
		// changes.
		setRetainInstance(true);
        return rootView;
    }
    
    public interface VariationsListInterface {
    	public void onListItemClick(RuleConfiguration selectedConf);
    }
    
    protected abstract boolean shouldMarkSelectedVariation();
    
    protected void createListAdapter( )
    {
    	this.mValues = DatabaseManager.getInstance().getAllRuleConfigurations();
        
        mVariationsAdapter = new VariationsAdapter(getActivity(), mValues,this.shouldMarkSelectedVariation(),getListSelector(),getRowPaddings());
        mListView.setAdapter(mVariationsAdapter);
        
        
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	// The selection comes from the old adapter, read before the rebuild, and its index from
    	// the reloaded list. When nothing is found, the list scrolls to row 0.
    	int currentSelectedItem = 0;
    	
    	RuleConfiguration selectedConf;
    	
    	if (mVariationsAdapter == null) {
    		selectedConf = null;
    	} else {
	    	selectedConf = mVariationsAdapter.getCurrentSelectedVariation();
    	}
    	
    	this.createListAdapter();
    	
    	if (this.mValues != null && this.mValues.contains(selectedConf)) {
    		currentSelectedItem = this.mValues.indexOf(selectedConf);
    	}
    	mVariationsAdapter.setCurrentSelectedVariation(selectedConf);
    	
    	updateSelectedView(currentSelectedItem);
    }
    
    /**
     * Returns the equal entry from the freshly loaded list rather than the passed object, or null
     * when there is no match; for example, a configuration at index 3 in the reloaded list is
     * selected, scrolled to and returned.
     */
    public RuleConfiguration onRestoreSavedSelectedConfiguration(RuleConfiguration selectedConf) {
    	int currentSelectedItem = 0;
    	
		this.createListAdapter();
		
		if (selectedConf != null && this.mValues.contains(selectedConf)) {
			currentSelectedItem = this.mValues.indexOf(selectedConf);
			mVariationsAdapter.setCurrentSelectedVariation(this.mValues.get(currentSelectedItem));
			
			selectedConf = this.mValues.get(currentSelectedItem);
			updateSelectedView(currentSelectedItem);
		} else {
			selectedConf = null;
		}
		
    	return selectedConf;
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        updateSelectedView(position);
    }

	private void updateSelectedView(int position) {
		// Redraws the visible rows so that selection marks reflect the adapter's current state.
		mListView.invalidateViews();
        // A position already on screen is scrolled to smoothly; otherwise the list jumps there
        // with setSelection.
        if (mListView.getFirstVisiblePosition() <= position && position <= mListView.getLastVisiblePosition()) {
                mListView.smoothScrollToPosition(position);
        } else {
                mListView.setSelection(position);
        }
	}
	
	/***************/
    /* List Config */
    /***************/
	
	public abstract int getListSelector();
	public abstract int[] getRowPaddings();
	
}
