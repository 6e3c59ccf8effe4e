/*
 * Sends a map of app ids to nullable Longs, tagged with a batch id, number and total.
 */
package app.model.request

import androidx.annotation.Keep
import java.util.HashMap

@Keep
class BatchRequest(
    userId: String,
    val platform: String = "android",
    val platformAppIds: HashMap<String, out Long?>,
    val batchId: String,
    val batchNum: Int,
    val totalBatches: Int
) : UserRequest(userId)
