/*
 * Keeps the in-memory download task lists, mirrors changes into DownloadRepository on
 * MiscUtils.dbQueue, and drives DownloadService through start and stop intents. New tasks are
 * inserted into the store on dbQueue for an id, then added to activeTasks on the UI thread and
 * launched. Progress, format ids, state codes and status changes arrive by task id and act only on
 * tasks found in activeTasks. After a change, the one observer at the head of that id's weak list
 * is told, and list changes post TASKS_UPDATED, which this singleton also hears to rebuild its
 * badge. Library scan events match paused tasks to media items by media id or file name.
 */
package app.download;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import androidx.core.app.NotificationManagerCompat;

import app.core.AppLogger;
import app.core.DatabaseHolder;
import app.core.NotificationHelper;
import app.core.ResourceHelper;
import app.core.ThemeColors;
import app.download2.DownloadItem;
import app.download2.DownloadRepository;
import app.playlist.MediaLibrary;
import artwork.ArtworkFetcher;
import audioplayer.PlaybackController;
import com.talmeria.videouget.MainActivity;
import com.talmeria.videouget.MyApp;
import com.talmeria.videouget.R;
import com.talmeria.videouget.download.DownloadService;
import com.talmeria.videouget.download.dto.DownloadProgressDTO;
import com.talmeria.videouget.skeleton.AlertDialog;
import com.talmeria.videouget.video.VideoViewer;
import downloads.MediaItem;
import files.FileUtil;
import threading.AndroidUtilities;
import threading.MiscUtils;
import threading.NotificationCenter;
import model.LinkError;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Singleton that tracks download tasks. activeTasks holds tasks whose status is 0, and
 * pausedTasks holds every other task. The state shown by getStateText is kept in state.
 */
public class DownloadManager2 implements NotificationCenter.EventListener {

	/**
	 * Volatile so that a thread passing the unlocked null check in getInstance sees a fully built
	 * manager.
	 */
	private static volatile DownloadManager2 instance;
	/**
	 * The first reload is only posted here, so both task lists stay empty until it reaches the UI
	 * thread.
	 */
	private DownloadManager2() {
		loadTasks();
		NotificationCenter.getInstance().addObserver(this, NotificationCenter.VIDEOS_UPDATED);
		NotificationCenter.getInstance().addObserver(this, NotificationCenter.AUDIO_UPDATED);
		NotificationCenter.getInstance().addObserver(this, NotificationCenter.TASKS_UPDATED);
	}
	/**
	 * The second check inside the lock keeps two racing callers from building two managers.
	 */
	public static DownloadManager2 getInstance() {
		DownloadManager2 locInstance = instance;
		if (locInstance == null) {
			synchronized (DownloadManager2.class) {
				locInstance = instance;
				if (locInstance == null) {
					instance = locInstance = new DownloadManager2();
				}
			}
		}
		return locInstance;
	}

	/**
	 * Refilled and trimmed on the UI thread by the runnables that reloadTasks, the createTask
	 * methods and deleteTasks post; new and newly finished tasks go in at index 0.
	 */
	public ArrayList<DownloadItem> activeTasks = new ArrayList<>();
	public ArrayList<DownloadItem> pausedTasks = new ArrayList<>();
	private int idCounter = 0;
	/**
	 * getObserverTag keys observerTags, which records the one task id an observer currently
	 * watches.
	 */
	public interface TaskObserver {
		void onTaskUpdated(long taskId);
		int getObserverTag();
	}
	/**
	 * Weak references, so a dropped view stays collectable; notifyObservers only ever calls the
	 * entry at index 0 of a list.
	 */
	private HashMap<Long, ArrayList<WeakReference<TaskObserver>>> observers = new HashMap<>();
	private SparseArray<Long> observerTags = new SparseArray<>();
	private Set<Long> notifiedTaskIds = new HashSet<>();
	/**
	 * Every call on it in this class runs on MiscUtils.dbQueue.
	 */
	private final DownloadRepository taskStore = DatabaseHolder.getInstance().getDownloadRepository();

	/**
	 * Maps the state codes 0 to 13 to labels; 2 and 3 share the same label. Any other code
	 * returns an empty string instead of a resource lookup.
	 */
	public static String getStateText(int state) {
		final int resId;
		switch (state) {
			case 0: resId = R.string.NotificationTitlePause; break;
			case 1: resId = R.string.Waiting; break;
			case 2:
			case 3: resId = R.string.Connecting; break;
			case 4: resId = R.string.VideoDownloading; break;
			case 5: resId = R.string.AudioDownloading; break;
			case 6: resId = R.string.DownloadFailed; break;
			case 7: resId = R.string.Merging; break;
			case 8: resId = R.string.MergingFailed; break;
			case 9: resId = R.string.Transferring; break;
			case 10: resId = R.string.TransferringFailed; break;
			case 11: resId = R.string.Converting; break;
			case 12: resId = R.string.ConvertingStop; break;
			case 13: resId = R.string.ConvertingFailed; break;
			default: return "";
		}
		return ResourceHelper.getString(resId);
	}
	/**
	 * Speed is stored on every call; sizes, extension and state change only when the file name
	 * names a known or newly adopted format id. For example "x.137.mp4" with videoFormatId 137
	 * sets the video sizes, videoExt mp4 and state 4. The store write is posted, and the observer
	 * is told at once.
	 */
	public void updateProgress(final long id, DownloadProgressDTO message) {
		final DownloadItem task = findTask(id);
		if (task == null) return;
		if (message.speed > 0 && !notifiedTaskIds.contains(task.id)) {
			notifiedTaskIds.add(task.id);
			AppLogger.logInfo(5002, task.pageUrl);
		}
		task.speed = (long) message.speed;
		if (!TextUtils.isEmpty(message.fileName)) {
			// file name has the form <base>.<format id>.<ext>
			String[] parts = message.fileName.split("\\.");
			// Any other count, such as a base name with its own dot, leaves sizes and state alone,
			// though the speed is still persisted.
			if (parts.length == 3) {
				final String formatId = parts[1];
				final String fileExt = parts[2];
				boolean isVideo = formatId.equals(task.videoFormatId);
				// Tested only when the id is not the video id, so a task whose two ids are equal
				// counts the bytes as video.
				boolean isAudio = !isVideo && formatId.equals(task.audioFormatId);
				// An unknown format id is adopted instead of dropped. When type is 1 only the
				// audio slot can take it; otherwise videoFormatId is filled first, then audioFormatId.
				if (!isVideo && !isAudio) {
					AppLogger.logError(5010);
					if (task.type == 1) {
						if (TextUtils.isEmpty(task.audioFormatId)) { task.audioFormatId = formatId; isAudio = true; }
					} else {
						if (TextUtils.isEmpty(task.videoFormatId)) { task.videoFormatId = formatId; isVideo = true; }
						else if (TextUtils.isEmpty(task.audioFormatId)) { task.audioFormatId = formatId; isAudio = true; }
					}
				}
				if (isVideo) {
					task.videoSize = message.getEffectiveTotalBytes();
					task.videoDownloadedSize = message.downloadedBytes;
					task.videoExt = fileExt;
					task.state = 4;
				} else if (isAudio) {
					task.audioSize = message.getEffectiveTotalBytes();
					task.audioDownloadedSize = message.downloadedBytes;
					task.audioExt = fileExt;
					task.state = 5;
				}
			}
		}
		// The runnable writes the shared task object, so it stores whatever the fields hold when
		// dbQueue reaches it, later changes included.
		MiscUtils.dbQueue.post(new Runnable() {
			@Override
			public void run () {
				taskStore.update(task);
			}
		});
		notifyObservers(id);
	}
	/**
	 * The state is set in memory and shown to the observer only; nothing here writes it to the
	 * store, and tasks outside activeTasks are ignored.
	 */
	private void setTaskState(long taskId, int state) {
		DownloadItem t = findTask(taskId);
		if (t == null) return;
		t.state = state;
		notifyObservers(taskId);
	}
	/**
	 * An empty fmtId is logged and changes nothing. When type is 1 the single format goes to
	 * audioFormatId, and a non-empty altFmt is rejected. Otherwise fmtId goes to videoFormatId and altFmt to
	 * audioFormatId. A mismatch with predictVideoFormatId or predictAudioFormatId is only logged; the new value is still written.
	 */
	public void updateFileNames(long taskId, String fmtId, String altFmt) {
		DownloadItem t = findTask(taskId);
		if (t == null) return;
		if (TextUtils.isEmpty(fmtId)) {
			AppLogger.logError(5008, t.pageUrl, fmtId, altFmt);
			return;
		}
		if (t.type == 1) {
			if (!TextUtils.isEmpty(altFmt)) {
				AppLogger.logError(5009, t.pageUrl, fmtId, altFmt);
				return;
			}
			t.audioFormatId = fmtId;
			if (!TextUtils.isEmpty(t.predictAudioFormatId) && !t.predictAudioFormatId.equals(t.audioFormatId)) {
				AppLogger.logError(5012, t.pageUrl, t.predictAudioFormatId, t.audioFormatId);
			}
		} else {
			t.videoFormatId = fmtId;
			if (!TextUtils.isEmpty(t.predictVideoFormatId) && !t.predictVideoFormatId.equals(t.videoFormatId)) {
				AppLogger.logError(5011, t.pageUrl, t.predictVideoFormatId, t.videoFormatId);
			}
			if (!TextUtils.isEmpty(altFmt)) {
				t.audioFormatId = altFmt;
				if (!TextUtils.isEmpty(t.predictAudioFormatId) && !t.predictAudioFormatId.equals(t.audioFormatId)) {
					AppLogger.logError(5012, t.pageUrl, t.predictAudioFormatId, t.audioFormatId);
				}
			}
		}
		// Persists the new ids but, unlike the state setters, tells no observer.
		MiscUtils.dbQueue.post(new Runnable() {
			@Override
			public void run() {
				taskStore.update(t);
			}
		});
	}
	public void startMerging(long taskId) { setTaskState(taskId, 7); }
	public void failMerging(long taskId) { setTaskState(taskId, 8); }
	public void startConverting(long taskId) { setTaskState(taskId, 11); }
	public void stopConverting(long taskId) { setTaskState(taskId, 12); }
	public void failConverting(long taskId) { setTaskState(taskId, 13); }
	public void startTransfer(long id) { setTaskState(id, 9); }
	/**
	 * Only a waiting task (1) moves to connecting (2); any other state, or a repeated call,
	 * changes nothing.
	 */
	public void markStarted(long id) {
		DownloadItem t = findTask(id);
		if (t == null) return;
		if (t.state != 1) return;
		t.state = 2;
		notifyObservers(id);
	}
	public void pauseTask(long id) { setTaskState(id, 0); }
	public void queueTask(long id) { setTaskState(id, 1); }
	public void markFailed(long id) { setTaskState(id, 6); }
	/**
	 * Kept in memory only; the observer is told but the percent is not written to the store.
	 */
	public void setPercent(final long id, int percent) {
		DownloadItem t = findTask(id);
		if (t == null) return;
		t.percent = percent;
		notifyObservers(id);
	}
	/**
	 * The first positive media id wins: a task that already has one returns early, so neither the
	 * store write nor the artwork request repeats. Artwork is cached only for type 1 tasks, from
	 * the new media id and the task's track, artist and album.
	 */
	public void setMediaId(final long id, final int mediaId) {
		final DownloadItem t = findTask(id);
		if (t == null) return;
		if (t.mediaId > 0) return;
		t.mediaId = mediaId;
		MiscUtils.dbQueue.post(new Runnable() {
			@Override
			public void run() {
				taskStore.update(t);
			}
		});
		if (t.type == 1) {
			ArtworkFetcher.getInstance().cacheArtwork(mediaId, t.track, t.artist, t.album);
		}
	}
	public int nextId() { return idCounter++; }
	/**
	 * Finds the task the observer was last added under through its tag, drops that observer and
	 * every cleared reference from that task's list, and removes the list once empty; the tag's
	 * entry in observerTags stays.
	 */
	public void removeObserver(TaskObserver obs) {
		final Long oldTag = observerTags.get(obs.getObserverTag());
		if (oldTag == null) return;
		final long existingId = oldTag;
		if (existingId <= 0) return;
		ArrayList<WeakReference<TaskObserver>> list = observers.get(existingId);
		if (list == null) return;
		for (int i = 0; i < list.size(); i++) {
			WeakReference<TaskObserver> ref = list.get(i);
			// Stepping i back after a removal stops the element that shifted into slot i from
			// being skipped.
			if (ref.get() == null || ref.get() == obs) { list.remove(i); --i; }
		}
		if (list.isEmpty()) observers.remove(existingId);
	}
	/**
	 * Cancel only dismisses; Delete runs deleteConfirmed with the same list and callback.
	 */
	public void confirmDelete(android.app.Activity activity, List<DownloadItem> toRemove, Runnable onDeleted) {
		AlertDialog.DialogBuilder dlg = new AlertDialog.DialogBuilder(activity);
		dlg.setMessage(ResourceHelper.getString(R.string.DeleteTaskCheck));
		dlg.setNegativeButton(ResourceHelper.getString(R.string.Cancel), DownloadManager2::dismissDialog);
		dlg.setPositiveButton(ResourceHelper.getString(R.string.Delete), (d, w) -> deleteConfirmed(toRemove, onDeleted, d, w));
		dlg.create().show();
	}
	/**
	 * Tasks still in activeTasks get a stop request first. Deletion is queued, so onDeleted runs
	 * before records and files are removed and before the lists change.
	 */
	private void deleteConfirmed(List<DownloadItem> toRemove, Runnable onDeleted, DialogInterface d, int w) {
		for (DownloadItem download: toRemove) {
			if (!getInstance().activeTasks.contains(download)) continue;
			getInstance().stopDownload(download.id);
		}
		deleteTasksAsync(toRemove);
		if (onDeleted != null) onDeleted.run();
	}
	private static void dismissDialog(DialogInterface d, int w) { d.dismiss(); }
	/**
	 * The notification opens MainActivity and auto-cancels when tapped. The channel is created
	 * before its id is set, and a SecurityException from notify is swallowed, so a refused
	 * notification never reaches the caller.
	 */
	public void showCompleteNotification(DownloadItem task, Bitmap avatar) {
		if (task == null) return;
		Intent intent = new Intent(MyApp.context, MainActivity.class);
		intent.setAction("com.talmeria.videouget.opendownload");
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		PendingIntent pendingIntent = PendingIntent.getActivity(MyApp.context, 0, intent, PendingIntent.FLAG_MUTABLE);
		Notification.Builder builder = new Notification.Builder(MyApp.context);
		builder.setSmallIcon(R.drawable.ic_notification_circle).setColor(ThemeColors.getColor("primary")).setContentTitle(ResourceHelper.getString(R.string.DownloadCompleteNotify));
		builder.setContentText(task.title).setContentIntent(pendingIntent).setShowWhen(true).setAutoCancel(true).setCategory(Notification.CATEGORY_SERVICE).setPriority(Notification.PRIORITY_MAX);
		NotificationHelper.ensureChannel(NotificationHelper.downloadStatusChannel);
		builder.setChannelId(NotificationHelper.downloadStatusChannel.channelId);
		if (avatar != null) {
			builder.setLargeIcon(avatar);
		}
		try {
			notifier.notify(notificationId++, builder.build());
		} catch (SecurityException e) {
			// Do nothing
		}
	}
	/**
	 * Returns at once; the lists are refilled later on the UI thread, and TASKS_UPDATED signals
	 * when that has happened.
	 */
	public void loadTasks() {
		MiscUtils.dbQueue.post(new Runnable() {
			@Override
			public void run() {
				reloadTasks();
			}
		});
	}
	public void addTaskAsync(MediaItem media) {
		if (media == null) return;
		MiscUtils.dbQueue.post(new Runnable() {
			@Override
			public void run() {
				createTaskFromInfo(media);
			}
		});
	}
	/**
	 * Rebuilt on each TASKS_UPDATED from the activeTasks count; zero clears count and layout so
	 * both draw methods draw nothing. Paints are made once and reused. Counts up to 9 show as
	 * digits, e.g. 3 gives "3", while 10 or more show an ellipsis to fit the 16dp badge.
	 */
	private void updateBadge() {
		if (activeTasks.size() == 0) {
			badgeLayout = null;
			badgeCount = 0;
			badgeWidth = 0;
			return;
		}
		if (badgePaint == null) {
			badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			badgePaint.setColor(ThemeColors.getColor("primary"));
		}
		if (badgeTextPaint == null) {
			badgeTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			badgeTextPaint.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
			badgeTextPaint.setTextSize(AndroidUtilities.dp(12));
			badgeTextPaint.setColor(-1);
		}
		badgeCount = activeTasks.size();
		String text = (badgeCount >= 10) ? "…" : String.valueOf(badgeCount);
		badgeSize = AndroidUtilities.dp(16);
		badgeWidth = Math.max(AndroidUtilities.dp(12), (int) Math.ceil(badgeTextPaint.measureText(text)));
		// Laid out at the badge's width and centered, so the draw methods can place it at the
		// badge's left edge with no further offset.
		badgeLayout = new StaticLayout(text, badgeTextPaint, badgeSize, Layout.Alignment.ALIGN_CENTER, 1.0f, 0, false);
	}
	/**
	 * Reads the store on dbQueue; the lists, which the UI thread reads, are refilled on the UI
	 * thread. Tasks are split by status, then paused tasks are matched against the media
	 * library.
	 */
	private void reloadTasks() {
		DownloadItem[] taskList = taskStore.getAll();
		AndroidUtilities.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activeTasks.clear();
				pausedTasks.clear();
				for (DownloadItem download : taskList) {
					(download.status == 0 ? activeTasks : pausedTasks).add(download);
				}
				// Matching runs after the refill so reloaded paused tasks pick up library items
				// before TASKS_UPDATED listeners read the lists.
				applyVideoScan();
				applyAudioScan();
				NotificationCenter.getInstance().postNotification(NotificationCenter.TASKS_UPDATED);
			}
		});
	}
	/**
	 * Builds a type 2 task from an existing media item, with its file path as pageUrl. An id of 0
	 * or less from insert means nothing was stored, and the task is dropped without notice.
	 */
	private void createTaskFromInfo(MediaItem media) {
		DownloadItem item = new DownloadItem();
		item.createTime = new Date().getTime();
		item.updateTime = new Date().getTime();
		item.pageUrl = media.filePath;
		item.uuid = UUID.randomUUID().toString();
		item.title = media.title;
		item.duration = media.duration;
		item.type = 2;
		item.id = taskStore.insert(item);
		if (item.id <= 0) return;
		// Inserted at index 0 so the newest task comes first, on the UI thread that reads the list.
		AndroidUtilities.runOnUiThread(() -> {
			activeTasks.add(0, item);
			launchDownload(item);
		});
	}
	/**
	 * A failed startService is logged, yet both events are still posted; TASK_STATE_CHANGED
	 * carries the task type.
	 */
	private static void launchDownload(DownloadItem item) {
		Intent startIntent = new Intent(MyApp.context, DownloadService.class).setAction("com.talmeria.videouget.start_download").putExtra(DownloadService.TASK_ID_EXTRA, item.id);
		try {
			MyApp.context.startService(startIntent);
		} catch (Throwable e) {
			AppLogger.logError(5001, e);
		}
		NotificationCenter.getInstance().postNotification(NotificationCenter.TASKS_UPDATED);
		NotificationCenter.getInstance().postNotification(NotificationCenter.TASK_STATE_CHANGED, item.type);
	}
	public void addLinkTaskAsync(LinkError info, LinkError.Format format) {
		if (info == null) return;
		MiscUtils.dbQueue.post(new Runnable() {
			@Override
			public void run() {
				createTaskFromLink(info, format);
			}
		});
	}
	/**
	 * Only info is checked by addLinkTaskAsync, so format must not be null. The predicted ids are
	 * stored for the comparison updateFileNames later logs.
	 */
	private void createTaskFromLink(LinkError info, LinkError.Format format) {
		DownloadItem item = new DownloadItem();
		item.createTime = new Date().getTime();
		item.updateTime = new Date().getTime();
		item.pageUrl = info.url;
		item.videoId = info.id;
		item.uuid = UUID.randomUUID().toString();
		item.title = info.title;
		if (!TextUtils.isEmpty(info.thumbnailUrl) && info.thumbnailUrl.startsWith("http://")) {
			info.thumbnailUrl = "https://" + info.thumbnailUrl.substring(7);
		}
		item.thumbnail = info.thumbnailUrl;
		item.duration = info.duration;
		item.album = info.album;
		item.artist = info.artist;
		item.track = info.track;
		item.type = format.type;
		item.format = format.format;
		item.predictVideoFormatId = format.videoFormatId;
		item.predictAudioFormatId = format.audioFormatId;
		item.id = taskStore.insert(item);
		if (item.id <= 0) return;
		AndroidUtilities.runOnUiThread(() -> {
			activeTasks.add(0, item);
			launchDownloadTask(item);
		});
	}
	private static void launchDownloadTask(DownloadItem item) {
		Intent startIntent = new Intent(MyApp.context, DownloadService.class).setAction("com.talmeria.videouget.start_download").putExtra(DownloadService.TASK_ID_EXTRA, item.id);
		try {
			MyApp.context.startService(startIntent);
		} catch (Throwable e) {
			AppLogger.logError(5001, e);
		}
		NotificationCenter.getInstance().postNotification(NotificationCenter.TASKS_UPDATED);
		NotificationCenter.getInstance().postNotification(NotificationCenter.TASK_STATE_CHANGED, item.type);
	}
	/**
	 * Moves the task from activeTasks to the front of pausedTasks on the calling thread; a task
	 * not in activeTasks is ignored. TASKS_UPDATED is posted before the store write runs on
	 * dbQueue.
	 */
	public void markSaved(final long id, String fileName) {
		final DownloadItem task = findTask(id);
		if (task == null) return;
		// status 3 marks a saved file. applyScanResults may later set it to 1 once the library
		// holds the file.
		task.status = 3;
		task.fileName = fileName;
		activeTasks.remove(task);
		pausedTasks.add(0, task);
		NotificationCenter.getInstance().postNotification(NotificationCenter.TASKS_UPDATED);
		MiscUtils.dbQueue.post(new Runnable() {
			@Override
			public void run() {
				taskStore.update(task);
			}
		});
		notifyObservers(id);
	}
	public void markSaveFailed(final long id) {
		final DownloadItem task = findTask(id);
		if (task == null) return;
		// status 4 marks a failed save. applyScanResults does not change it.
		task.status = 4;
		activeTasks.remove(task);
		pausedTasks.add(0, task);
		NotificationCenter.getInstance().postNotification(NotificationCenter.TASKS_UPDATED);
		MiscUtils.dbQueue.post(new Runnable() {
			@Override
			public void run() {
				taskStore.update(task);
			}
		});
		notifyObservers(id);
	}
	/**
	 * Deletes every file in the home directory whose name contains the task's uuid, which
	 * covers every "<uuid>.<format id>.<ext>" part. This runs on its own thread, and failures
	 * are ignored.
	 */
	public void deleteTaskFiles(DownloadItem task) {
		if (task == null) return;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File fileDir = new File("/data/data/com.talmeria.videouget/files/home");
					File[] files = fileDir.listFiles();
					if (files == null) return;
					for (File file : files) {
						// A substring test, so any name in the directory holding the uuid anywhere
						// is deleted, not only names starting with it.
						if (!file.getName().contains(task.uuid)) continue;
						FileUtil.deleteFile("", file.getPath(), true);
					}
				} catch (Exception e) {
					// Do nothing
				}
			}
		});
		t.start();
	}
	/**
	 * Acts only once the merged file exists, then deletes the temp and raw files on a new thread;
	 * the merged file is kept and failures are ignored.
	 */
	public void removeTaskFiles(DownloadItem task) {
		if (task == null) return;
		if (!FileUtil.exists(task.getMergedPath(), false)) return;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					FileUtil.deleteFile("", task.getTempPath(), true);
					FileUtil.deleteFile("", task.getRawPath(), true);
				} catch (Exception e) {
					// Do nothing
				}
			}
		});
		t.start();
	}
	public void deleteTasksAsync(final List<DownloadItem> tasks) {
		if (tasks == null || tasks.size() == 0) return;
		MiscUtils.dbQueue.post(new Runnable() {
			@Override
			public void run() {
				deleteTasks(tasks);
			}
		});
	}
	/**
	 * Runs on dbQueue. The store record is handled and its files are deleted; the task leaves the
	 * lists afterwards on the UI thread, which reads them.
	 */
	private void deleteTasks(List<DownloadItem> tasks) {
		// Each record is deleted before its file cleanup starts; those cleanup threads may still
		// be running when the lists are updated.
		for (DownloadItem task : tasks) {
			taskStore.delete(task);
			deleteTaskFiles(task);
		}
		AndroidUtilities.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activeTasks.removeAll(tasks);
				pausedTasks.removeAll(tasks);
				NotificationCenter.getInstance().postNotification(NotificationCenter.TASKS_UPDATED);
			}
		});
	}
	/**
	 * Top right, 4dp in and 8dp down: with density 1 and width 360, left is 360 - 16 - 4 = 340,
	 * spanning 340 to 356 across and 8 to 24 down.
	 */
	public void drawTopBadge(View parentView, Canvas canvas) {
		if (badgeCount > 0) {
			int left = parentView.getMeasuredWidth() - badgeSize - AndroidUtilities.dp(4);
			badgeRect.set(left, AndroidUtilities.dp(8), left + badgeSize, AndroidUtilities.dp(8) + badgeSize);
			canvas.drawRoundRect(badgeRect, badgeSize, badgeSize, badgePaint);
			if (badgeLayout != null) {
				canvas.save();
				canvas.translate(left, AndroidUtilities.dp(8));
				badgeLayout.draw(canvas);
				canvas.restore();
			}
		}
	}
	/**
	 * With density 1 and width 360, left is 180 + 12 = 192, and the badge sits against the top
	 * edge.
	 */
	public void drawCenterBadge(View parentView, Canvas canvas) {
		if (badgeCount > 0) {
			int left = parentView.getMeasuredWidth() / 2 + AndroidUtilities.dp(12);
			badgeRect.set(left, 0, left + badgeSize, badgeSize);
			canvas.drawRoundRect(badgeRect, badgeSize, badgeSize, badgePaint);
			if (badgeLayout != null) {
				canvas.save();
				canvas.translate(left, 0);
				badgeLayout.draw(canvas);
				canvas.restore();
			}
		}
	}
	private Paint badgePaint;
	private TextPaint badgeTextPaint;
	private StaticLayout badgeLayout;
	private int badgeSize;
	private int badgeCount;
	private int badgeWidth;
	private RectF badgeRect = new RectF();
	private NotificationManagerCompat notifier = NotificationManagerCompat.from(MyApp.context);
	private static int notificationId = 1001;

	/**
	 * Returns only the observer at index 0, or null when that reference was cleared or the id has
	 * no list.
	 */
	private TaskObserver findObserver(long id) {
		ArrayList<WeakReference<TaskObserver>> list = observers.get(id);
		if (list == null || list.size() <= 0) return null;
		if (list.size() <= 0) return null;
		WeakReference<TaskObserver> ref = list.get(0);
		return ref.get();
	}
	private void notifyObservers(long id) {
		TaskObserver obs = findObserver(id);
		if (obs != null) obs.onTaskUpdated(id);
	}
	/**
	 * Searches activeTasks only, so updates keyed by id are ignored for paused, saved or failed
	 * tasks.
	 */
	public DownloadItem findTask(long id) {
		for (DownloadItem task : activeTasks) {
			if (id == task.id) return task;
		}
		return null;
	}
	/**
	 * Ids of 0 or less are refused. The observer first leaves whatever task it watched, so it
	 * follows one task at a time. New references are appended while notifyObservers calls index 0,
	 * so an observer added earlier for the same id is the one told.
	 */
	public void addObserver(long id, TaskObserver observer) {
		if (id <= 0) return;
		removeObserver(observer);
		ArrayList<WeakReference<TaskObserver>> list = observers.get(id);
		if (list == null) { list = new ArrayList<>(); observers.put(id, list); }
		list.add(new WeakReference<>(observer));
		observerTags.put(observer.getObserverTag(), id);
	}
	/**
	 * Library scans re-run the matching of paused tasks; TASKS_UPDATED, which this class posts
	 * after list changes, rebuilds the badge.
	 */
	@Override
	public void onEvent(int id, Object... args) {
		if (id == NotificationCenter.VIDEOS_UPDATED) applyVideoScan();
		else if (id == NotificationCenter.AUDIO_UPDATED) applyAudioScan();
		else if (id == NotificationCenter.TASKS_UPDATED) updateBadge();
	}
	/**
	 * Only asks DownloadService to stop; lists, status and state stay as they are.
	 */
	public void stopDownload(long taskId) {
		Intent stopIntent = new Intent(MyApp.context, DownloadService.class).setAction("com.talmeria.videouget.stop_download").putExtra(DownloadService.TASK_ID_EXTRA, taskId);
		try {
			MyApp.context.startService(stopIntent);
		} catch (Throwable e) {
			AppLogger.logError(5002, e);
		}
	}
	public void startDownload(long taskId) {
		Intent startIntent = new Intent(MyApp.context, DownloadService.class).setAction("com.talmeria.videouget.start_download").putExtra(DownloadService.TASK_ID_EXTRA, taskId);
		try {
			MyApp.context.startService(startIntent);
		} catch (Throwable e) {
			AppLogger.logError(5001, e);
		}
	}
	public void applyVideoScan() { applyScanResults(MediaLibrary.getInstance().videos, 0); }
	public void applyAudioScan() { applyScanResults(MediaLibrary.getInstance().songs, 1, 2); }
	/**
	 * Only paused tasks whose type is one of types are checked. A task matches a
	 * library item by mediaId equal to id. If mediaId is 0, it matches when fileName
	 * equals the item's file name, and the id is then adopted. A matched saved task (3) whose
	 * file exists and is not playing goes back to 1, and its working files are deleted. An
	 * unmatched task with status 1 moves to 2.
	 */
	private void applyScanResults(List<? extends MediaItem> items, int... types) {
		if (pausedTasks.size() == 0 || items.size() == 0) return;
		for (DownloadItem task : pausedTasks) {
			boolean needSave = false;
			boolean canCompare = false;
			for (int value : types) {
				if (task.type != value) continue;
				canCompare = true; break;
			}
			if (!canCompare) continue;
			boolean canFix = true;
			for (MediaItem item : items) {
				// A match by media id also fills an empty fileName from the item; the store is
				// written only when fileName or status changed.
				if (task.mediaId == item.id) {
					task.media = item;
					if (TextUtils.isEmpty(task.fileName)) {
						task.fileName = item.getFileName();
						needSave = true;
					}
					// A saved task returns to 1 only when the item has a file path and none of the
					// task's files is open in a player, so files in use are not deleted.
					if (task.status == 3 && !TextUtils.isEmpty(item.filePath) && !isCurrentlyPlaying(task)) {
						task.status = 1;
						deleteTaskFiles(task);
						needSave = true;
					}
					if (needSave) {
						MiscUtils.dbQueue.post(new Runnable() {
							@Override
							public void run() {
								taskStore.update(task);
							}
						});
					}
					notifyObservers(task.id);
					canFix = false; break;
				} else if (task.mediaId != 0 || TextUtils.isEmpty(task.fileName) || !task.fileName.equals(item.getFileName())) {
					continue;
				} else {
					// The item's id is adopted and the task persisted whatever its status. E.g.
					// mediaId 0, status 3, fileName "a.mp4" matched to item 42 named "a.mp4" gets
					// mediaId 42, and with a file path and no player using it, status 1 and its
					// working files deleted.
					task.media = item; task.mediaId = item.id;
					if (task.status == 3 && !TextUtils.isEmpty(item.filePath) && !isCurrentlyPlaying(task)) {
						task.status = 1;
						deleteTaskFiles(task);
					}
					MiscUtils.dbQueue.post(new Runnable() {
						@Override
						public void run() {
							taskStore.update(task);
						}
					});
					notifyObservers(task.id);
					canFix = false; break;
				}
			}
			if (!canFix) continue;
			// A task that matched no item drops from 1 to 2; other statuses are left unchanged.
			if (task.status == 1) {
				task.status = 2;
				MiscUtils.dbQueue.post(new Runnable() {
					@Override
					public void run() {
						taskStore.update(task);
					}
				});
				notifyObservers(task.id);
			}
		}
	}
	/**
	 * True when the video viewer is playing the task's temp or merged file, or the audio
	 * controller's current song is its raw or audio file.
	 */
	private boolean isCurrentlyPlaying(DownloadItem task) {
		if (VideoViewer.getInstance().isPlaying()) {
			MediaItem info = VideoViewer.getInstance().getCurrentMedia();
			if (info != null && (info.filePath.equals(task.getTempPath()) || info.filePath.equals(task.getMergedPath()))) return true;
		}
		MediaItem song = PlaybackController.getInstance().getCurrentSong();
		return song != null && (song.filePath.equals(task.getRawPath()) || song.filePath.equals(task.getAudioPath()));
	}
}
