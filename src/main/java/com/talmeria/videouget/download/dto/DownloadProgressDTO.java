package com.talmeria.videouget.download.dto;

import com.google.gson.annotations.SerializedName;

public class DownloadProgressDTO {
    public String status;
    public float elapsed;
    @SerializedName("downloaded_bytes")
    public long downloadedBytes;
    public float speed;
    @SerializedName("total_bytes")
    public long totalBytes; // may be 0
    public int eta;
    @SerializedName("_percent_str")
    public String percentStr;
    @SerializedName("_total_bytes_str")
    public String totalBytesStr;
    @SerializedName("_total_bytes_estimate_str")
    public String totalBytesEstimateStr;
    @SerializedName("_speed_str")
    public String speedStr;
    @SerializedName("filename")
    public String fileName;
    @SerializedName("_elapsed_str")
    public String elapsedStr;
    @SerializedName("_eta_str")
    public String etaStr;
    @SerializedName("_downloaded_bytes_str")
    public String downloadedBytesStr;
    @SerializedName("tmpfilename")
    public String tmpFileName;
    /**
     * Read only when totalBytes is 0; e.g. totalBytes 0 and estimate 5000 gives 5000. Fragmented
     * downloads give a fraction.
     */
    @SerializedName("total_bytes_estimate")
    public double totalBytesEstimate;

    // Helper method to get the effective total bytes (prioritize actual total, then estimate)
    public long getEffectiveTotalBytes() {
        // Zero counts as unknown, so fall back to the estimate. If both are zero this returns 0,
        // and callers must not divide by it.
        if (totalBytes != 0) {
            return totalBytes;
        }
        return (long) totalBytesEstimate;
    }
}
