package com.welvitra.come.model

/** Answer of a channel confirmation; no field is read. */
class ChannelConfirmRes
