package com.example.jackbot

import android.content.Intent
import android.widget.RemoteViewsService

/**
 * Hands the widget host a FavoriteWidgetFactory for the favourites grid.
 */
class FavoriteWidgetService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory = FavoriteWidgetFactory(applicationContext)
}
