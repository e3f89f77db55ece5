package com.example.jackbot

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.widget.RemoteViews
import android.widget.RemoteViewsService

/**
 * FavoriteWidgetFactory — RemoteViewsFactory backing the GridView in FavoriteWidgetProvider.
 *
 * Reads directly from DataManager — no Activity required.
 */
class FavoriteWidgetFactory(private val context: Context) : RemoteViewsService.RemoteViewsFactory {

    /**
     * Devices appear in room order, then in their order within each room; getItemId uses this
     * index.
     */
    private var favorites = mutableListOf<Device>()

    override fun onCreate() {
        // Data is loaded in onDataSetChanged — called immediately after onCreate
    }

    override fun onDataSetChanged() {
        // Reload all devices, keep only favorites
        val rooms = DataManager.loadRooms(context)
        favorites = rooms
            .flatMap { it.devices }
            .filter { it.isFavorite }
            .toMutableList()
    }

    override fun onDestroy() {
        favorites.clear()
    }

    override fun getCount(): Int = favorites.size

    override fun getViewAt(position: Int): RemoteViews {
        // A position past the current list gets a blank item instead of an
        // IndexOutOfBoundsException.
        if (position >= favorites.size) {
            return RemoteViews(context.packageName, R.layout.item_widget_device)
        }

        val device = favorites[position]
        val views = RemoteViews(context.packageName, R.layout.item_widget_device)

        views.setTextViewText(R.id.tv_widget_device_name, device.name)
        views.setTextViewText(R.id.tv_widget_device_status, device.status)

        // Color-coded status
        val statusColor = when (device.status) {
            "On", "Active" -> Color.GREEN
            "Off"          -> context.getColor(R.color.gold)
            else           -> context.getColor(R.color.gold)
        }
        views.setTextColor(R.id.tv_widget_device_status, statusColor)

        // Fill the per-item fillInIntent template with the device's ID
        // so FavoriteWidgetProvider.onReceive() can identify which device was tapped
        val fillInIntent = Intent()
        // This key must match the one onReceive reads. The host merges this extra into the
        // ACTION_TOGGLE template broadcast.
        fillInIntent.putExtra(FavoriteWidgetProvider.EXTRA_DEVICE_ID, device.id)
        views.setOnClickFillInIntent(R.id.widget_item_root, fillInIntent)

        return views
    }

    /**
     * Null lets the host use its default loading view.
     */
    override fun getLoadingView(): RemoteViews? = null

    override fun getViewTypeCount(): Int = 1

    // Use position as the item id
    override fun getItemId(position: Int): Long = position.toLong()

    override fun hasStableIds(): Boolean = true
}
