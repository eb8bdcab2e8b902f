/*
 * Gson token for Any, so JSON parses into plain maps, lists and primitive values.
 */
package app.session

import com.google.gson.reflect.TypeToken

class ObjectTypeTokenB : TypeToken<Any>()
