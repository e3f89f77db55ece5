package com.example.jackbot

import com.google.gson.reflect.TypeToken

// Gson type tokens for config import
class RoomListType : TypeToken<List<Room>>()
