/*
 * Shows one page of a tutorial. The create factory stores the page index in the fragment's
 * arguments, and onCreate reads it back. onCreateView uses it to inflate one of five layouts, and
 * on the first three pages it applies a custom asset font to that page's step text.
 */
package com.talrinia.androidemotion.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrinia.androidemotion.R;

public class TutorialPageFragment extends Fragment {
	public static final String ARG_PAGE = "page";
    private Typeface font;
    
    private int mPageNumber;

    /**
     * Passing the index through arguments rather than a field lets it be restored when the
     * framework recreates the fragment.
     */
    public static Fragment create(int page) {
        Fragment fragment = new TutorialPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs a public no-argument constructor to re-create the fragment.
     */
    public TutorialPageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = null;
        // The typeface is loaded from assets each time the view is created.
        font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/customfont.ttf");
        
        if(mPageNumber == 0){
	        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial_page1, container, false);
	        
	        TextView stepText = (TextView) rootView.findViewById(R.id.textStep1);
	        stepText.setTypeface(font);
	        
        }else if(mPageNumber == 1){
        	rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial_page2, container, false);
        	
        	TextView stepText = (TextView) rootView.findViewById(R.id.textStep2);
        	stepText.setTypeface(font);
        	
        }else if(mPageNumber == 2){
        	rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial_page3, container, false);	
        	
        	TextView stepText = (TextView) rootView.findViewById(R.id.textStep3);
        	stepText.setTypeface(font); 
        }else if(mPageNumber == 3){
        	rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial_page4, container, false);
        }else{
        	rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial_page5, container, false);
        }
        
        return rootView;
    }

    public int getPageNumber() {
        return mPageNumber;
    }
}
