package unnamed

import com.ue.oa.http.UploadProgressListener
import org.apache.http.impl.client.DefaultHttpClient

/**
 * Upload progress of one sign page's file: keeps the latest percentage.
 */
class SaveTaskDoingProgressListener : UploadProgressListener {
    var progress = 0
        private set

    override fun progress(progress: Int, client: DefaultHttpClient?) {
        if (progress > this.progress) {
            this.progress = progress
        }
    }
}
