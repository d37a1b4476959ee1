/*
 * Captures the array-of-categories generic type so Gson can parse a JSON category list.
 */
package com.dalleno.wallpapersgrizzly.data

import com.dalleno.wallpapersgrizzly.model_class.WallpaperItemCategory
import com.google.gson.reflect.TypeToken

class CategoryArrayToken : TypeToken<Array<WallpaperItemCategory>>()
