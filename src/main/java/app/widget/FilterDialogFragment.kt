package app.widget

import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.BottomFilterDialogItemBinding
import app.databinding.BottomFilterDialogListBinding
import app.viewmodel.FilterViewModel
import com.ixrerel.blu.android.R
import com.ixrerel.blu.android.enums.FilterType
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class FilterDialogFragment : BottomSheetDialogFragment() {
    private var _binding: BottomFilterDialogListBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding
        get() = _binding!!
    /**
     * Scoped to the host activity, so the chosen filter outlives this dialog and other users of
     * FilterViewModel read it.
     */
    private val viewModel by activityViewModels<FilterViewModel>()
    private val filters = arrayListOf<String>()

    /**
     * Inflates the layout for the bottom sheet dialog and initializes the binding variable.
     * Parameters:
     *      inflater - LayoutInflater used to inflate the layout
     *      container - Parent ViewGroup that the dialog will be attached to
     *      savedInstanceState - Saved state of the fragment, if any
     * Return value:
     *      View - The root view of the bottom sheet dialog
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Initializes the binding variable with the layout for the bottom sheet dialog.
        _binding = BottomFilterDialogListBinding.inflate(inflater, container, false)
        // Adds the filter options to the filters list and return the root view of the bottom sheet dialog.
        filters.add(getString(R.string.filter_last_added))
        // The order here must match the positions in onItemClick: 0 is LAST_ADDED and 1 is YEAR.
        filters.add(getString(R.string.content_detail_year))
        return binding.root
    }

    /**
     * Sets the binding variable to null when the view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the views while the fragment instance itself may still be alive.
        _binding = null
    }

    /**
     * Sets up the filter list and filter options when the view is created.
     * Parameters:
     *      view - The view created
     *      savedInstanceState - The previous saved state of the view
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Sets the layout manager to linear layout manager.
        binding.filterList.layoutManager = LinearLayoutManager(context)

        // Selects the year option if the stored filter is YEAR, otherwise the first option.
        var selectedPosition = 0
        // A null or empty stored filter, or LAST_ADDED, leaves the first option selected.
        if (!TextUtils.isEmpty(viewModel.selectedFilter.value)) {
            val filterString = viewModel.selectedFilter.value
            if (filterString != FilterType.LAST_ADDED.value) {
                if (filterString == FilterType.YEAR.value) {
                    selectedPosition = 1
                }
            }
        }

        // Set the adapter for the filter options and set the listener for the filter clicks.
        val adapter = FilterAdapter(filters, selectedPosition)
        adapter.setListener(object : OnFilterSelectedListener {
            override fun onFilterSelected(filter: String, position: Int) {
                // Iterate through the filters and sets their check icon visibility to gone and the typeface to default except for the selected one.
                for (i in 0 until filters.size) {
                    if (i != position) {
                        // Clears the mark on every other row; the clicked row is marked in
                        // onItemClick after this callback returns.
                        val holder = binding.filterList.findViewHolderForAdapterPosition(i) as FilterViewHolder
                        holder.checkIcon.visibility = View.GONE
                        holder.title.typeface = Typeface.DEFAULT
                    }
                }

                // Updates the filter string in the view model and dismiss the dialog.
                viewModel.selectedFilter.postValue(filter)
                dismiss()
            }
        })
        binding.filterList.adapter = adapter

        // Dismisses the dialog when the close button is clicked.
        binding.closeText.setOnClickListener { view -> onCloseClicked(view) }
    }

    /**
     * Dismisses the dialog when the close button is clicked.
     */
    private fun onCloseClicked(view: View) {
        dismiss()
    }

    /**
     * An interface for a callback function to handle filter is selected events.
     */
    interface OnFilterSelectedListener {
        fun onFilterSelected(filter: String, position: Int)
    }

    /**
     * An inner class for the RecyclerView adapter that displays the filter options and
     * handles the filter options is selected events.
     */
    private inner class FilterAdapter(
        private val list: ArrayList<String>,
        private val selectedPosition: Int
    ) : RecyclerView.Adapter<FilterViewHolder>() {
        /**
         * Stays null until setListener is called; clicks before that report nothing but still mark
         * the row.
         */
        private var listener: OnFilterSelectedListener? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
            val binding = BottomFilterDialogItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return FilterViewHolder(binding)
        }

        override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
            holder.title.text = list[position]
            holder.title.setOnClickListener { view: View -> onItemClick(holder, position, view) }
            // Highlights only the position chosen when the adapter was created, not later clicks.
            if (selectedPosition < 10 && selectedPosition == position) {
                // Sets the check mark icon visibility to visible to indicate selected filter
                holder.checkIcon.visibility = View.VISIBLE
                // Shows the selected option in bold
                holder.title.typeface = Typeface.DEFAULT_BOLD
            }
        }

        // Reports the filter for the clicked position and marks the option as selected.
        private fun onItemClick(holder: FilterViewHolder, position: Int, view: View) {
            Log.d("TAGt", "onBindViewHolder: " + holder.title.text)
            // Positions 2 and 3 have no entry in filters, so only 0 and 1 can be clicked; any
            // other position reports nothing.
            when (position) {
                0 -> listener?.onFilterSelected(FilterType.LAST_ADDED.value, position)
                1 -> listener?.onFilterSelected(FilterType.YEAR.value, position)
                2 -> listener?.onFilterSelected(FilterType.NAME_AZ.value, position)
                3 -> listener?.onFilterSelected(FilterType.NAME_ZA.value, position)
            }
            // Runs after the listener, which has already cleared the other rows.
            holder.checkIcon.visibility = View.VISIBLE
            holder.title.typeface = Typeface.DEFAULT_BOLD
        }

        override fun getItemCount(): Int {
            return list.size
        }

        fun setListener(listener: OnFilterSelectedListener?) {
            this.listener = listener
        }
    }

    /**
     * An inner class for the RecyclerView view holder that displays the filter options and is in the adapter
     */
    private inner class FilterViewHolder(binding: BottomFilterDialogItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val title: TextView
        val checkIcon: ImageView

        /**
         * Initializes the views for the filter options.
         * Parameter:   binding     BottomFilterDialogItemBinding
         */
        init {
            title = binding.titleText
            checkIcon = binding.selectedIcon
        }
    }
}
