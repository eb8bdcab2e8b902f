package com.welvitra.come.model

/** Answer of /hall/resource/v1/resource-upgrade; no field is read yet. */
class ResourceUpgradeRes
