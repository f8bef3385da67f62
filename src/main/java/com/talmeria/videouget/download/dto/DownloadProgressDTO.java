package com.talmeria.videouget.download.dto;

import json.JsonField;

public class DownloadProgressDTO {
    public String status;
    public float elapsed;
    @JsonField("downloaded_bytes")
    public long downloadedBytes;
    public float speed;
    @JsonField("total_bytes")
    public long totalBytes; // may be 0
    public int eta;
    @JsonField("_percent_str")
    public String percentStr;
    @JsonField("_total_bytes_str")
    public String totalBytesStr;
    @JsonField("_total_bytes_estimate_str")
    public String totalBytesEstimateStr;
    @JsonField("_speed_str")
    public String speedStr;
    @JsonField("filename")
    public String fileName;
    @JsonField("_elapsed_str")
    public String elapsedStr;
    @JsonField("_eta_str")
    public String etaStr;
    @JsonField("_downloaded_bytes_str")
    public String downloadedBytesStr;
    @JsonField("tmpfilename")
    public String tmpFileName;
    /**
     * Read only when totalBytes is 0; e.g. totalBytes 0 and estimate 5000 gives 5000.
     */
    @JsonField("total_bytes_estimate")
    public long totalBytesEstimate;

    // Helper method to get the effective total bytes (prioritize actual total, then estimate)
    public long getEffectiveTotalBytes() {
        // Zero counts as unknown, so fall back to the estimate. If both are zero this returns 0,
        // and callers must not divide by it.
        if (totalBytes != 0) {
            return totalBytes;
        }
        return totalBytesEstimate;
    }
}
