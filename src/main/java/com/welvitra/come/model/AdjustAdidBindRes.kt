package com.welvitra.come.model

/** Answer of the Adjust ad-id bind (the Adjust path is switched off); no field is read. */
class AdjustAdidBindRes
