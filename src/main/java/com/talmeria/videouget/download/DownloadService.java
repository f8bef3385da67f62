/*
 * Runs queued download tasks one at a time in a foreground service. Start and stop intents add
 * task ids to an in-memory queue or remove them, and a shell worker runs the download command for
 * the current task. The worker's output is split into lines, which are parsed for JSON progress
 * and format info and watched for the shell prompt that ends each command. At the prompt the task
 * is paused, muxed with FFmpeg or marked failed, and the next queued task begins; when no task is
 * current, the prompt alone takes the next task. Type 2 tasks skip the shell and extract audio
 * with FFmpeg. Finished files are exported to the media library, and an empty queue shuts the
 * service down.
 */
package com.talmeria.videouget.download;

import threading.AndroidUtilities;
import threading.NotificationCenter;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import app.core.AppLogger;
import app.core.AppPrefs;
import app.core.NotificationHelper;
import app.core.ThemeColors;
import app.download.DownloadCommands;
import app.download.DownloadManager2;
import app.download2.DownloadItem;
import app.playlist.MediaLibrary;

import com.google.gson.Gson;
import com.talmeria.videouget.MainActivity;
import com.talmeria.videouget.MyApp;
import com.talmeria.videouget.R;
import com.talmeria.videouget.download.dto.DownloadProgressDTO;
import com.talmeria.videouget.ffmpeg.FFmpegCmd;
import com.talmeria.videouget.ffmpeg.FFmpegUtil;
import com.talmeria.videouget.ffmpeg.OnHandleListener;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import files.FileUtil;

import worker.Worker2;

public class DownloadService extends Service {
    /**
     * Intent extra holding the task id. A missing extra reads as 0, which enqueueTask and
     * stopDownload both ignore.
     */
    public static final String TASK_ID_EXTRA = DownloadService.class.getCanonicalName() + ".EXTRA_DOWNLOAD_TASK_ID";

    /**
     * Created lazily by startWorker and nulled by releaseWorker; its output arrives in
     * processOutput.
     */
    private Worker2 worker;
    /**
     * Holds task ids in order. It lives only in memory.
     */
    private LinkedList<Long> taskQueue = new LinkedList<>();
    /**
     * Set when the current task is stopped while its shell command runs. Until the next prompt,
     * handleOutputLine ignores progress, and at that prompt the task is paused rather than muxed
     * or failed.
     */
    private boolean cancelRequested;
    /**
     * True once shutdown has run, so onDestroy skips releasing the worker again.
     */
    private boolean stopped = false;
    private DownloadItem currentTask;
    private Bitmap largeIcon;
    private Target<Bitmap> iconTarget;
    /**
     * True between an FFmpeg job's onBegin and onEnd; stopDownload only cancels FFmpeg while this
     * is set.
     */
    private boolean ffmpegRunning;
    /**
     * Makes the running FFmpeg job's onEnd stop or pause the task instead of saving or failing it,
     * and is reset there.
     */
    private boolean ffmpegCancelled;

    /**
     * Matches lines like "Downloading 2 format(s): v1, a1": group 1 is the count and group 2 the
     * comma-separated format ids.
     */
    private static Pattern FORMATS_PATTERN = Pattern.compile("Downloading\\s+(\\d+)\\s+format\\(s\\):\\s*((?:\\S+\\s*,\\s*)*\\S+)");

    /**
     * Adds each positive id once, so duplicates are dropped. The worker is only created if none
     * exists, so later ids just wait in the queue until a prompt pulls them.
     */
    private void enqueueTask(long taskId) {
        if (taskId <= 0) return;

        boolean exists = false;
        for (long id : taskQueue) {
            if (taskId == id) {
                exists = true;
                break;
            }
        }
        if (!exists) {
            taskQueue.add(taskId);
            DownloadManager2.getInstance().queueTask(taskId);
            startWorker();
        }
    }

    /**
     * For the current task, cancellation depends on the phase. While the shell command runs, the
     * worker is cancelled; at the prompt with FFmpeg running, that job is cancelled; otherwise
     * nothing happens. Queued ids are removed and paused.
     */
    private void stopDownload(long taskId) {
        if (taskId <= 0) return;

        if (currentTask != null && currentTask.id == taskId) {
            if (!atPrompt) {
                cancelRequested = true;
                worker.cancel();
            } else if (ffmpegRunning) {
                ffmpegCancelled = true;
                FFmpegCmd.cancelTask(true);
            }
            return;
        }

        int index = -1;
        for (int i = 0; i < taskQueue.size(); i++) {
            if (taskQueue.get(i) == taskId) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            // index is an int, so this removes by position, not by the Long value.
            taskQueue.remove(index);
            DownloadManager2.getInstance().pauseTask(taskId);
        }
    }

    /**
     * Exports a finished file to the media library and records the result. onComplete runs after
     * success and after failure alike, so the task chain keeps moving. The callbacks read
     * currentTask when they fire.
     */
    private void saveDownloadedFile(String filePath, String title, Runnable onComplete) {
        DownloadManager2.getInstance().startTransfer(currentTask.id);
        // Export type 1 (video) when type is 0, otherwise 3 (audio).
        int fileType = (currentTask.type == 0) ? 1 : 3;
        MediaLibrary.getInstance().exportMedia(filePath, fileType, title, null, new MediaLibrary.SaveCallback() {
            @Override
            public void onSaved(String filePath, Uri uri) {
                long taskId = currentTask.id;        // 附加上uri
                if (uri != null) {
                    try {
                        // A content uri ends in a numeric row id. A positive id is stored as the
                        // task's media id, narrowed to int.
                        long id = ContentUris.parseId(uri);
                        if (id > 0) {
                            DownloadManager2.getInstance().setMediaId(taskId, (int) id);
                        }
                    } catch (Exception e) {
                        AppLogger.logErrorWithException(5007, e, uri);
                    }
                }

                DownloadManager2.getInstance().markSaved(taskId, filePath);
                DownloadManager2.getInstance().showCompleteNotification(currentTask, largeIcon);
                maybeShowRateDialog();

                if (onComplete != null) onComplete.run();
            }

            @Override
            public void onFailed() {
                AppLogger.logError(5006);
                DownloadManager2.getInstance().markSaveFailed(currentTask.id);

                if (onComplete != null) onComplete.run();
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    /**
     * True after a prompt line and false after any other line while a task is current.
     * stopDownload uses it to choose between the shell worker and FFmpeg.
     */
    private boolean atPrompt;
    /**
     * createShellTask gets processOutput as its output callback; a non-null worker means one
     * already exists.
     */
    private void startWorker() {
        if (worker != null) return;
        worker = DownloadCommands.createShellTask(this::processOutput);
    }

    /** Interim state (ยังไม่มี progress) — แสดงข้อความ state โดยไม่แทน title */
    private void showStatusNotification() {
        if (currentTask == null) return;
        String stateText = DownloadManager2.getStateText(currentTask.state);
        showNotification(currentTask.title, stateText, "", 0);
    }

    /**
     * Takes a 0–100 percent: 45 shows "45%" and a bar at 0.45.
     */
    private void updateProgressNotification(int progress) {
        if (currentTask == null) return;
        String stateText = DownloadManager2.getStateText(currentTask.state);
        showNotification(currentTask.title, stateText, progress + "%", progress / 100f);
    }

    /**
     * Update notification with DownloadProgressDTO data.
     * Shows: Line 1 = task title, Line 2 = speed, Line 3 = percent
     */
    private void updateProgressFromDto(DownloadProgressDTO progressDto) {
        if (currentTask == null) return;

        if (progressDto != null && progressDto.getEffectiveTotalBytes() > 0) {
            // Show speed and percent when we have progress info
            String speedText = AndroidUtilities.formatFileSize((long) progressDto.speed) + "/s";
            float progress = (float) progressDto.downloadedBytes / progressDto.getEffectiveTotalBytes();
            NumberFormat percentFormat = NumberFormat.getPercentInstance();
            percentFormat.setMaximumFractionDigits(1);
            String percentText = percentFormat.format(progress);
            showNotification(currentTask.title, speedText, percentText, progress);
        } else {
            // No progress info yet - show state
            String stateText = DownloadManager2.getStateText(currentTask.state);
            showNotification(currentTask.title, stateText, "", 0);
        }
    }

    /**
     * Every call posts foreground notification id 1000, so it replaces the previous one. Tapping
     * it opens MainActivity with the open-download action. Dismissing it sends stop_all_download
     * to this service, which onStartCommand has no case for.
     */
    private void showNotification(String title, String text, String subText, float progress) {
        Intent intent = new Intent(MyApp.instance, MainActivity.class);
        intent.setAction("com.talmeria.videouget.opendownload");
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pendingIntent = PendingIntent.getActivity(MyApp.instance, 0, intent, PendingIntent.FLAG_MUTABLE);

        Intent deleteIntent = new Intent(this, getClass());
        deleteIntent.setAction("com.talmeria.videouget.stop_all_download");
        int deleteIntentFlags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE;
        PendingIntent deletePendingIntent = PendingIntent.getService(getApplicationContext(), 0, deleteIntent, deleteIntentFlags);

        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.ic_notification_circle)
                .setColor(ThemeColors.getColor("primary"))
                .setOngoing(true)
                .setContentTitle(title)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(deletePendingIntent)
                .setShowWhen(false)
                .setCategory("service")
                .setPriority(Notification.PRIORITY_MAX)
                .setNumber(DownloadManager2.getInstance().activeTasks.size());

        int apiLevel = Build.VERSION.SDK_INT;
        // The channel must exist before its id is set on the builder.
        NotificationHelper.ensureChannel(NotificationHelper.downloadChannel);
        builder.setChannelId(NotificationHelper.downloadChannel.channelId);

        if (apiLevel >= Build.VERSION_CODES.S) {
            builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
        }

        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }

        // Content text = state (interim) or speed (with progress)
        builder.setContentText(text);
        builder.setSubText(subText);

        if (progress > 0) {
            // The fraction is scaled to the 0–100 bar; 0.5 becomes 50.
            builder.setProgress(100, (int) (progress * 100), false);
        } else {
            // A progress of 0 or less hides the bar.
            builder.setProgress(0, 0, false);
        }

        startForeground(1000, builder.build());
    }

    /**
     * Trailing piece of the last chunk that did not end in a newline; it is prefixed to the next
     * chunk's first line.
     */
    private String pendingLine;

    private void shutdown() {
        stopped = true;
        releaseWorker();
        stopAndRemove();
    }

    /**
     * Pops ids from the front until it finds an existing task with status 0 or below, then starts
     * it on one of three paths. Each FFmpeg path calls back here from its onComplete. The shell
     * path returns here through processOutput at the next prompt.
     */
    private void processNextTask() {
        if (taskQueue.size() == 0) {
            shutdown();
            return;
        }
        // removeFirst drops the id even when the task is then skipped.
        currentTask = DownloadManager2.getInstance().findTask(taskQueue.removeFirst());
        // Missing tasks and tasks with status above 0 are skipped. An empty queue shuts the
        // service down.
        if (currentTask == null || currentTask.status > 0) {
            processNextTask();
            return;
        }
        // Type 2 extracts audio from pageUrl. Leftover audio output is deleted first.
        if (currentTask.type == 2) {
            FileUtil.deleteFile("", currentTask.getAudioPath(), true);   // 如果audio文件已存在先删除
            extractAudioThen(this::processNextTask);
        } else if (hasLocalMedia()) {
            muxThen(this::processNextTask);
        } else {
            // 提交命令执行
            submitCurrentTask();
        }

        // 清除icon
        clearIcon();
        loadIcon();
    }

    /**
     * After 2 seconds, the stored success counter goes up by one. Only when it reaches exactly 3
     * and the dialog flag is unset is the flag set and SHOW_RATE_DIALOG posted. The counter keeps
     * rising even after the dialog was shown.
     */
    private void maybeShowRateDialog() {
        AndroidUtilities.runDelayed(new Runnable() {
            @Override
            public void run() {
                int downloadSuccessTimes = AppPrefs.getInt2("download_success_times");
                downloadSuccessTimes++;

                AppPrefs.putInt2("download_success_times", downloadSuccessTimes);

                boolean shown = AppPrefs.getBoolean2("show_rate_dialog");
                if (shown) {
                    return;
                }

                if (downloadSuccessTimes == 3) {
                    AppPrefs.putBoolean2("show_rate_dialog", true);
                    NotificationCenter.getInstance().postNotification(NotificationCenter.SHOW_RATE_DIALOG);
                    AppLogger.logInfo(7001);
                }
            }
        }, 2000);
    }

    private void submitCurrentTask() {
        // Clears the previous task's lines so recentLogTail reports only this command's output.
        outputLines.clear();
        worker.execute(DownloadCommands.buildDownloadCommand(currentTask.pageUrl, currentTask.uuid, currentTask.format));
    }

    /** Join the most recent shell output lines for failure diagnosis (newest first, max 5). */
    private String recentLogTail() {
        if (outputLines.size() == 0) {
            return "";
        }
        final int N = 5;
        var sb = new StringBuilder();
        int remain = N;
        // Walks backward from the newest line: with lines a to g stored, the result is
        // "[g][f][e][d][c]".
        for (int i = outputLines.size() - 1; i >= 0; i--) {
            sb.append("[").append(outputLines.get(i)).append("]");
            if (--remain == 0) {
                break;
            }
        }
        return sb.toString();
    }

    /**
     * Runs FFmpeg on pageUrl, writing to the task's audio path. Success depends on the output file
     * existing, not on the exit code.
     */
    private void extractAudioThen(Runnable onComplete) {
        DownloadManager2.getInstance().startConverting(currentTask.id);
        final String input = currentTask.pageUrl;
        String command = FFmpegUtil.extractAudio(input, currentTask.getAudioPath());
        FFmpegCmd.execute(command, new OnHandleListener() {
            @Override
            public void onBegin() {
                // 开始执行任务的额外处理
                ffmpegRunning = true;
            }

            @Override
            public void onEnd(int code, String msg) {
                // 结束执行任务的额外处理
                ffmpegRunning = false;
                if (!ffmpegCancelled && FileUtil.exists(currentTask.getAudioPath(), false)) {
                    saveDownloadedFile(currentTask.getAudioPath(), currentTask.title, onComplete);
                } else {
                    if (ffmpegCancelled) {
                        ffmpegCancelled = false;
                        // A cancelled extraction is stopped, while a cancelled merge in muxThen is
                        // paused instead.
                        DownloadManager2.getInstance().stopConverting(currentTask.id);
                    } else {
                        DownloadManager2.getInstance().failConverting(currentTask.id);
                    }
                    if (onComplete != null) onComplete.run();
                }
            }

            @Override
            public void onProgress(int progress, int pts) {
                // 进度回调
                DownloadManager2.getInstance().setPercent(currentTask.id, progress);
                updateProgressNotification(progress);
            }
        });
    }

    private void muxThen(Runnable onComplete) {
        // Type 1 uses the raw file and an empty audioFormatId the temp file. Otherwise input is
        // null and temp and raw are merged.
        String input = (currentTask.type == 1) ? currentTask.getRawPath() : (TextUtils.isEmpty(currentTask.audioFormatId) ? currentTask.getTempPath() : null);
        // Example: a type 0 task with a non-empty audioFormatId has input null, so its temp and
        // raw files are merged into the merged path. A task with one input exports that file
        // directly.
        if (input == null) {
            FileUtil.deleteFile("", currentTask.getMergedPath(), true);   // 如果合并文件已存在先删除
            DownloadManager2.getInstance().startMerging(currentTask.id);
            String command = FFmpegUtil.mediaMux(currentTask.getTempPath(), currentTask.getRawPath(), true, currentTask.getMergedPath());
            FFmpegCmd.execute(command, new OnHandleListener() {
                @Override
                public void onBegin() {
                    ffmpegRunning = true;
                }

                @Override
                public void onEnd(int code, String msg) {
                    ffmpegRunning = false;
                    // 检查混合任务是否成功
                    if (!ffmpegCancelled && FileUtil.exists(currentTask.getMergedPath(), false)) {
                        // The source files are removed only after the merged file exists, and
                        // before exporting it.
                        DownloadManager2.getInstance().removeTaskFiles(currentTask);
                        saveDownloadedFile(currentTask.getMergedPath(), currentTask.title, onComplete);
                    } else {
                        if (ffmpegCancelled) {
                            ffmpegCancelled = false;
                            DownloadManager2.getInstance().pauseTask(currentTask.id);
                            AppLogger.logError(5004);
                        } else {
                            DownloadManager2.getInstance().failMerging(currentTask.id);
                            AppLogger.logError(5005, code, msg);
                        }

                        // 继续下一个任务
                        if (onComplete != null) onComplete.run();
                    }
                }

                @Override
                public void onProgress(int progress, int pts) {
                    DownloadManager2.getInstance().setPercent(currentTask.id, progress);
                    updateProgressNotification(progress);
                }
            });
        } else {
            saveDownloadedFile(input, currentTask.title, onComplete);
        }
    }

    // 处理一行文本
    private void handleOutputLine(String line) {
        if (TextUtils.isEmpty(line)) return;
        outputLines.add(line);

        if (cancelRequested) {
            return;
        }

        // Try to parse the line as DownloadProgressDTO JSON
        DownloadProgressDTO dto;
        try {
            dto = new Gson().fromJson(line, DownloadProgressDTO.class);
            if (dto != null) {
                DownloadManager2.getInstance().updateProgress(currentTask.id, dto);
                updateProgressFromDto(dto);
                return;
            }
        } catch (Exception ignore) {}

        try {
            Matcher matcher = FORMATS_PATTERN.matcher(line);
            if (matcher.find()) {
                // 获取下载格式数量
                int downloadFormatsCount = Integer.parseInt(matcher.group(1));

                // 获取下载格式
                String formatsPart = matcher.group(2);
                // Example: count 2 with "v1, a1" gives video "v1" and audio "a1"; with count 1 the
                // audio format is null.
                String[] formats = formatsPart.split("\\s*,\\s*", downloadFormatsCount);

                // Only one or two formats are accepted, and their number must match the announced
                // count. Other shapes are logged and skipped.
                if (formats.length == 0 || formats.length > 2 || formats.length != downloadFormatsCount) {
                    AppLogger.logError(5013, line);
                } else {
                    String videoFormat = formats[0];
                    String audioFormat = (formats.length == 2) ? formats[1] : null;

                    DownloadManager2.getInstance().updateFileNames(currentTask.id, videoFormat, audioFormat);
                }
            }
        } catch (Exception e) {
            AppLogger.logError(5014, line);
        }

        // Any line that is not JSON progress, whether or not it is a format line, marks the task
        // started and shows its state text.
        DownloadManager2.getInstance().markStarted(currentTask.id);
        showStatusNotification();
    }

    /**
     * Uses the same input choice as muxThen. With no single input, both raw and temp files must
     * exist; otherwise that one input must exist.
     */
    private boolean hasLocalMedia() {
        String input = (currentTask.type == 1) ? currentTask.getRawPath() : (TextUtils.isEmpty(currentTask.audioFormatId) ? currentTask.getTempPath() : null);
        boolean media;
        if (input == null) {
            media = FileUtil.exists(currentTask.getRawPath(), false) && FileUtil.exists(currentTask.getTempPath(), false);
        } else {
            media  = FileUtil.exists(input, false);
        }

        return media;
    }

    private void releaseWorker() {
        if (worker != null) {
            worker.release();
            worker = null;
        }
    }

    /**
     * Non-empty output lines of the current shell command, cleared on each submit and read by
     * recentLogTail.
     */
    private final List<String> outputLines = new ArrayList<>();

    /**
     * Chunks may end mid-line; the last piece without a trailing newline waits in pendingLine.
     * Example: chunk "a\nb" handles "a" and keeps "b", and a later "c\n" handles "bc". Scanning
     * stops at the first prompt line, and later text in that chunk is not handled.
     */
    private void processOutput(String output) {
        String previousPartial = pendingLine; // 本次输出之前遗留的半截行
        pendingLine = null;                    // 用完即清零，防止污染下次

        String[] lines = output.split("\n");
        List<String> fullLines = new ArrayList<>();

        for (int i = 0; i < lines.length; i++) {
            // 若前一次有残留，拼接到最前面的完整行中
            // The joined segment then goes through the same checks as any other.
            if (i == 0 && !TextUtils.isEmpty(previousPartial)) {
                lines[0] = previousPartial + lines[0];
            }

            // 检测到 shell 提示符
            if (lines[i].contains(":/data/data/com.talmeria.videouget/files/home $")) {
                fullLines.add(lines[i]);
                break;
            }

            // 最后一段必须验证"真正完整"
            if (i == lines.length - 1 && !output.endsWith("\n")) {
                // 该段是被截断的半行，暂存
                pendingLine = lines[i];
                continue; // 等下一次输出拼好再一起处理
            }

            // 常规完整行
            fullLines.add(lines[i]);
        }

        for (String line : fullLines) {
            // A prompt means the command has finished. A cancelled task is paused, a task with
            // local files is muxed, and any other task is logged with its recent output and marked
            // failed; each path then moves to the next task.
            if (line.contains(":/data/data/com.talmeria.videouget/files/home $")) {
                atPrompt = true;
                if (currentTask != null) {
                    if (cancelRequested) {
                        // 用户取消：任务停在此处(pause)，不记为失败、不尝试 mux，继续下一个
                        cancelRequested = false;
                        DownloadManager2.getInstance().pauseTask(currentTask.id);
                        processNextTask();
                    } else {
                        if (hasLocalMedia()) {
                            // A) 音视频齐全（完整或其中一个已下完）→ 合并
                            muxThen(this::processNextTask);
                        } else {
                            // B) 任务下载失败，停止当前任务并启动下一个
                            AppLogger.logError(5003, currentTask.pageUrl, recentLogTail());

                            DownloadManager2.getInstance().markFailed(currentTask.id);
                            processNextTask();
                        }
                    }
                } else {
                    // With no current task the prompt only pulls the next queued task.
                    processNextTask();
                }

                return; // 确保发现提示符，跳出循环，提高效率
            } else {
                if (currentTask != null) {
                    // 检测是否正在输到提示符
                    atPrompt = false;

                    // 不是提示符，进行解析处理
                    handleOutputLine(line);
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

	@Override
	public void onDestroy() {
        // The worker is already released when the service shut itself down.
        if (!stopped) {
            releaseWorker();
        }
        // Always removes the foreground notification and any pending icon load.
        stopForegroundNotification();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            switch (action) {
                case "com.talmeria.videouget.start_download":
                    enqueueTask(intent.getLongExtra(TASK_ID_EXTRA, 0));
                    break;
                case "com.talmeria.videouget.stop_download":
                    stopDownload(intent.getLongExtra(TASK_ID_EXTRA, 0));
                    break;
                // com.talmeria.videouget.stop_all_download (notification dismissed) is ignored here.
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Cancel the pending icon load and drop the current icon.
     */
    private void clearIcon() {
        largeIcon = null;
        if (iconTarget != null) {
            com.bumptech.glide.Glide.with(this).clear(iconTarget);
            iconTarget = null;
        }
    }

    /**
     * The bitmap is only stored, so it shows from the next showNotification call. Errors while
     * setting up the load are ignored, so the task continues without an icon.
     */
    private void loadIcon() {
        final String url;
        // The thumbnail supplies the icon url; for type 2 the pageUrl is used instead.
        if (!TextUtils.isEmpty(currentTask.thumbnail)) {
            url = currentTask.thumbnail;
        } else {
            // Type 2 tasks fall back to pageUrl as the image source; other tasks without a
            // thumbnail pass an empty url.
            if (currentTask.type == 2) {
                url = currentTask.pageUrl;
            } else {
                url = "";
            }
        }
        try {
            iconTarget = com.bumptech.glide.Glide.with(this)
                    .asBitmap()
                    .load(url)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(final Bitmap resource, final Transition<? super Bitmap> glideAnimation) {
                            largeIcon = resource;
                        }

                        @Override
                        public void onLoadCleared(final Drawable errorDrawable) {
                        }
                    });
        } catch (Exception ignored) {

        }
    }

    /**
     * Stop foreground service and remove notification, then stop the service.
     */
    private void stopAndRemove() {
        stopForegroundNotification();
        stopSelf();
    }

    private void stopForegroundNotification() {
        clearIcon();
        // Passing true also removes the notification, not only the foreground state.
        stopForeground(true);
    }

}
