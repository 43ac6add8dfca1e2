/*
 * Shows platforms as RecyclerView rows, each displaying its label and reporting a tap to the
 * registered listener. addPlatforms appends to the existing list and redraws every row.
 */
package webview

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import databinding.ItemPlatformBinding

class PlatformAdapter : RecyclerView.Adapter<PlatformAdapter.PlatformViewHolder>() {

    interface OnItemClickListener {
        fun onPlatformSelected(platform: Platform)
    }

    val platforms: MutableList<Platform> = ArrayList()
    /**
     * Read when a row is tapped, so a listener set after binding still receives taps; null makes
     * taps do nothing.
     */
    private var listener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlatformViewHolder {
        val binding: ItemPlatformBinding = ItemPlatformBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )

        return PlatformViewHolder(binding)
    }

    fun addPlatforms(dataList: List<Platform>) {
        platforms.addAll(dataList)
        // Appends rather than replaces, so passing the same list twice shows each platform twice.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: PlatformViewHolder, position: Int) {
        holder.bind(platforms[position])
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    override fun getItemCount(): Int = platforms.size

    inner class PlatformViewHolder(val binding: ItemPlatformBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(platform: Platform) {
            binding.platformName.text = platform.label
            binding.root.setOnClickListener { listener?.onPlatformSelected(platform) }
        }
    }
}
