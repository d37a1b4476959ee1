package com.dalleno.wallpapersgrizzly.data

import com.dalleno.wallpapersgrizzly.model_class.WallpaperItemCategory
import d.e.d.x.a

/**
 * An empty subclass so the generic array type is kept at runtime for parsing.
 */
class CategoryArrayToken : a<Array<WallpaperItemCategory>>()
