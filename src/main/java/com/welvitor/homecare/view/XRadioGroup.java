package com.welvitor.homecare.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * <p>
 * This class is used to create a multiple-exclusion scope for a set of radio
 * buttons. Checking one radio button that belongs to a radio group unchecks any
 * previously checked radio button within the same group.
 * </p>
 * <p>
 * Intially, all of the radio buttons are unchecked. While it is not possible to
 * uncheck a particular radio button, the radio group can be cleared to remove
 * the checked state.
 * </p>
 * <p>
 * The selection is identified by the unique id of the radio button.
 * </p>
 */
public class XRadioGroup extends LinearLayout {
    // holds the checked id; the selection is empty by default
    public int                       checkedId     = View.NO_ID;
    // tracks children radio buttons checked state
    public CompoundButton.OnCheckedChangeListener internalCheckListener;
    // when true, internalCheckListener discards events
    public boolean                   checkingInternally;
    // user callback notified when the checked id changes
    public OnCheckedChangeListener   checkedChangeListener;
    // attaches listeners to added children and forwards hierarchy changes
    public HierarchyForwarder        hierarchyForwarder;

    /**
     * {@inheritDoc}
     */
    public XRadioGroup(final Context context) {
        super(context);
        this.initListeners();
    }

    /** {@inheritDoc} */
    public XRadioGroup(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.initListeners();
    }

    /** {@inheritDoc} */
    public XRadioGroup(final Context context, final AttributeSet attrs,
            final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initListeners();
    }

    /** {@inheritDoc} */
    @TargetApi(21)
	public XRadioGroup(final Context context, final AttributeSet attrs,
            final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initListeners();
    }

    /**
     * This must go through super, because the overridden setter only stores a delegate. The
     * forwarder has to be the real listener, or added radios never get internalCheckListener.
     */
    private void initListeners() {
        this.internalCheckListener = new XRadioGroup.CheckedChangeRelay();
        this.hierarchyForwarder = new XRadioGroup.HierarchyForwarder();
        super.setOnHierarchyChangeListener(this.hierarchyForwarder);
    }

    /**
     * This walks nested groups so radios inside layouts lose the relay too. Views that are not
     * radios are left untouched.
     */
    private void clearListener(final View view) {
        if (view instanceof RadioButton) {
            ((RadioButton) view).setOnCheckedChangeListener(null);
        } else if (view instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                this.clearListener(vg.getChildAt(i));
            }
        }
    }

    /**
     * <p>
     * This set the state of the radio button with id 'id' inside this group.
     * </p>
     * 
     * @param id of radio button that want to set
     * @param checked state want to set the button in
     */
    private void setButtonChecked(final int id, final boolean checked) {
        // findViewById searches the whole subtree, this view included. An id that is missing or
        // belongs to another view type is ignored.
        final View button = this.findViewById(id);
        if ((button != null) && (button instanceof RadioButton)) {
            ((RadioButton) button).setChecked(checked);
        }
    }

    /**
     * This notifies even when the id did not change; onFinishInflate relies on that to report the
     * inflated selection.
     */
    private void setCheckedId(@IdRes final int id) {
        this.checkedId = id;
        if (checkedChangeListener != null) {
            this.checkedChangeListener.onCheckedChanged(this, id);
        }
    }

    /**
     * Every radio needs an id, because the selection is stored and looked up only by id.
     */
    private void setListener(final View view) {
        if (view instanceof RadioButton) {
            if (view.getId() == View.NO_ID) {
                // If the child radio doesn't have an id, set a generated one.
                view.setId(view.hashCode());
            }

            ((RadioButton) view).setOnCheckedChangeListener(this.internalCheckListener);
        } else if (view instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                this.setListener(vg.getChildAt(i));
            }
        }
    }

    /**
     * When several added radios are checked, the last one recorded wins and the one recorded
     * before it is unchecked.
     */
    private void setViewState(final View view) {
        if (view instanceof RadioButton) {
            final RadioButton button = (RadioButton) view;
            
            if (button.isChecked()) {
           	 // set checked flag based on what is going to happen 
                this.checkingInternally = true;
                if (checkedId != View.NO_ID) {
                    this.setButtonChecked(checkedId, false); // uncheck previous
                }
                this.checkingInternally = false;
                this.setCheckedId(button.getId()); // set checked flag
            }
        } else if (view instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
            	this.setViewState(vg.getChildAt(i));
            }
        }
    }

    /**
     * Takes over the checked state of a child before it is added.
     */
    @Override
    public void addView(final View child, final int index,
            final ViewGroup.LayoutParams params) {

        // This must run before super.addView, because attaching the child fires onChildViewAdded
        // and installs the relay. Doing it later would make the relay handle the child's inflated
        // state.
        this.setViewState(child); 
        super.addView(child, index, params); 
    }

    /**
     * Sets the selection to the radio button whose identifier is passed in
     * parameter. Using -1 as the selection identifier clears the selection;
     * such an operation is equivalent to invoking {@link #clearCheck()}.
     * 
     * @param id the unique id of the radio button to select in this group
     * 
     * @see #getCheckedRadioButtonId()
     * @see #clearCheck()
     */
	public void check(@IdRes final int id) {
		// Re-selecting the current id returns with no callback. NO_ID is let through, so
		// clearCheck always notifies.
		if ((id != View.NO_ID) && (id == this.checkedId)) {
			return;
		}
		// These setChecked calls are not guarded, so CheckedChangeRelay also runs for each one
		// before the final setCheckedId.
		if (checkedId != View.NO_ID) {
			// changing to a new id
			this.setButtonChecked(checkedId, false);
		}
		if (id != View.NO_ID) {
			this.setButtonChecked(id, true);
		}
		this.setCheckedId(id); // send listener
	}

    /**
     * Overridden to return custom LayoutParams.
     * 
     * @see android.view.ViewGroup#checkLayoutParams(android.view.ViewGroup.LayoutParams)
     */
    @Override
    public boolean checkLayoutParams(final ViewGroup.LayoutParams params) {
        // Children carrying plain LinearLayout params fail this check, so the framework
        // regenerates them as XRadioGroup.LayoutParams.
        return params instanceof XRadioGroup.LayoutParams;
    }

    /**
     * <p>
     * Clears the selection. When the selection is cleared, no radio button in
     * this group is selected and {@link #getCheckedRadioButtonId()} returns
     * -1.
     * </p>
     * 
     * @see #check(int)
     * @see #getCheckedRadioButtonId()
     */
    public void clearCheck() {
        this.check(View.NO_ID);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return XRadioGroup.class.getName();
    }

    /**
     * <p>
     * Returns the identifier of the selected radio button in this group. Upon
     * empty selection, the returned value is -1.
     * </p>
     * 
     * @return the unique id of the selected radio button in this group
     * 
     * @see #check(int)
     * @see #clearCheck()
     */
    @IdRes
    public int getCheckedRadioButtonId() {
        return this.checkedId;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // checks the radio button recorded while the children were added
        if (checkedId != View.NO_ID) {
            // Children are fully attached now, so the recorded button is checked under the guard,
            // letting the relay ignore it.
            checkingInternally = true;
            this.setButtonChecked(checkedId, true);
            checkingInternally = false;
            this.setCheckedId(checkedId); // refresh listener
        }
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public void setOnHierarchyChangeListener(
            final ViewGroup.OnHierarchyChangeListener listener) {
        // the user listener is called by the internal forwarder
        this.hierarchyForwarder.delegate = listener;
    }

	/**
	 * Register a callback to be invoked when the checked radio button changes
	 * in this group.
	 * 
	 * @param listener the callback to call on checked state change
	 */
	public void setOnCheckedChangeListener(
			final XRadioGroup.OnCheckedChangeListener listener) {
		this.checkedChangeListener = listener;
	}

    /**{@inheritDoc} */
    @Override
    public LinearLayout.LayoutParams generateDefaultLayoutParams() {
        // Children added without params default to WRAP_CONTENT in both directions.
        return new XRadioGroup.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    /**{@inheritDoc} */
    @Override
    public XRadioGroup.LayoutParams generateLayoutParams(
            final AttributeSet attrs) {
        return new XRadioGroup.LayoutParams(this.getContext(), attrs);
    }

    public static interface OnCheckedChangeListener {

        void onCheckedChanged(XRadioGroup group,
                @IdRes int checkedId);
    }

	/**
	 * <p>
	 * This set of layout parameters defaults the width and the height of the
	 * children to {@link #WRAP_CONTENT} when they are not specified in the XML
	 * file. Otherwise, this class use the values read from the XML file.
	 * </p>
	 * 
	 */
	public static class LayoutParams extends LinearLayout.LayoutParams {
		/**
		 * <p>
		 * {@inheritDoc}
		 * </p>
		 */
		public LayoutParams(final int w, final int h) {
			super(w, h);
		}

		/**
		 * <p>
		 * {@inheritDoc}
		 * </p>
		 */
		public LayoutParams(final int w, final int h, final float initWeight) {
			super(w, h, initWeight);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @param layoutParams
		 */
		public LayoutParams(
				final android.view.ViewGroup.LayoutParams layoutParams) {
			super(layoutParams);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @param marginLayoutParams
		 */
		public LayoutParams(
				final android.view.ViewGroup.MarginLayoutParams marginLayoutParams) {
			super(marginLayoutParams);
		}

		/**
		 * Creates a new set of layout parameters with the specified
		 * attributes.
		 * 
		 * @param c The application environment
		 * @param attrs The set of attributes from which to extract the layout
		 *            parameters' values
		 */
		public LayoutParams(final Context c, final AttributeSet attrs) {
			super(c, attrs);

		}

		/**
		 * <p>
		 * {@inheritDoc}
		 * </p>
		 */
		@Override
		public void setBaseAttributes(
				final TypedArray a, final int widthAttr,
				final int heightAttr) {
			// A missing layout_width or layout_height falls back to WRAP_CONTENT instead of the
			// exception the base class raises.
			if (a.hasValue(widthAttr)) {
				this.width = a.getLayoutDimension(widthAttr, "layout_width");
			} else {
				this.width = WRAP_CONTENT;
			}
			if (a.hasValue(heightAttr)) {
				this.height = a.getLayoutDimension(heightAttr, "layout_height");
			} else {
				this.height = WRAP_CONTENT;
			}
		}
	}

    /**
     * This relay is attached to every radio in the subtree. It treats any change it is not guarded
     * against as a selection of that button.
     */
    public class CheckedChangeRelay implements
        CompoundButton.OnCheckedChangeListener {
        
        /**{@inheritDoc} */
        @Override
        public void onCheckedChanged(
                final CompoundButton compoundButton, final boolean isChecked) {
            // prevents from infinite recursion
            if (checkingInternally) {
                return;
            }
            
            // The previous button is unchecked under the guard; otherwise its own callback would
            // come back here and record it again.
            checkingInternally = true;
            if (checkedId != View.NO_ID) {
                setButtonChecked(checkedId, false);
            }
            checkingInternally = false;
            
            // The id of the button that fired is recorded even on an uncheck; a user click on a
            // radio only ever checks it.
            final int cId = compoundButton.getId();
            setCheckedId(cId);
        }
    }

    /**
     * <p>
     * This pass on the child views with new listener.
     * </p>
     */
    public class HierarchyForwarder implements
            ViewGroup.OnHierarchyChangeListener {
        public ViewGroup.OnHierarchyChangeListener delegate;

        @Override
        public void onChildViewAdded(final View parent, final View child) {
            // This runs after setViewState, because the hierarchy callback fires inside
            // super.addView.
            setListener(child); // attach listener to radio children

            if (this.delegate != null) {
                this.delegate.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(final View parent, final View child) {
            // Only the listeners are removed. checkedId keeps its value even when the removed
            // child held the selection.
            clearListener(child); // remove listener

            if (this.delegate != null) {
            	this.delegate.onChildViewRemoved(parent, child);
            }
        }
    }
}
