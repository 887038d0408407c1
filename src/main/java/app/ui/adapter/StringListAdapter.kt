/*
 * Shows strings as clickable rows backed by ListAdapter, so a newly submitted list is diffed by
 * plain string equality. Any item equal to discovery, ignoring case, is displayed with a trailing
 * plus sign. A tap reports the row's current position to the onItemClick callback given to the
 * constructor.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.databinding.DeleteAccountCategoryItemBinding

class StringListAdapter(
    private val onItemClick: (position: Int) -> Unit
) : ListAdapter<String, StringListAdapter.ItemViewHolder>(diffCallback) {

    inner class ItemViewHolder(private val binding: DeleteAccountCategoryItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: String, position: Int) {
            // Only the displayed text changes; the item stored in the list stays as submitted.
            binding.titleText.text =
                if (item.equals("discovery", true)) item.plus("+") else item
            binding.titleText.setOnClickListener {
                // The position is re-read when the click happens, not captured at bind time.
                val currentPosition = bindingAdapterPosition
                // Skipping NO_POSITION keeps a tap during a removal or rebind from reporting a
                // stale index.
                if (currentPosition != RecyclerView.NO_POSITION) {
                    handleClick(position = currentPosition)
                }
            }
        }

        private fun handleClick(position: Int) {
            onItemClick.invoke(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(
            DeleteAccountCategoryItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = getItem(position) ?: return
        holder.bind(item, position)
    }

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<String>() {
            // Items are identified by their text alone, so duplicate strings count as the same
            // item, and equal text always counts as unchanged.
            override fun areItemsTheSame(oldItem: String, newItem: String): Boolean {
                return oldItem == newItem
            }

            override fun areContentsTheSame(oldItem: String, newItem: String): Boolean {
                return oldItem == newItem
            }
        }
    }
}
