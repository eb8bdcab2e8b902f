package com.welvitra.come.model

/** An install channel; no field of it is read yet. */
class Channel
