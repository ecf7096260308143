/*
 * Queues download and upload transfers, persists them in a local database, and runs them one at a
 * time on a single background thread. start() opens the database and launches TransferThread,
 * which trims old rows, reloads unfinished items into mTransfersQueue, then waits on that queue
 * until no task is running and an item is queued. startTransfer() turns the head item into a
 * DownloadTask or UploadTask, and the task reports back through onTaskCompleted(), which clears
 * the current item and wakes the thread for the next one. Public control methods change the status
 * of an item in memory and in the database while holding the queue's lock, so the worker sees a
 * consistent queue. stop() clears isRunning and wakes the thread so it leaves its loop.
 */
package com.dortenia.mediacenter.dlna.dmt.impl;

import android.os.Process;

import com.dortenia.mediacenter.common.database.impl.AndroidDaoImpl;
import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.common.util.CollectionUtils;
import com.dortenia.mediacenter.core.dlna.DLNAContext;
import com.dortenia.mediacenter.core.util.LocalStorageProvider;
import com.dortenia.mediacenter.dlna.dmt.AbstractTransferTask;
import com.dortenia.mediacenter.dlna.dmt.DigitalMediaTransfer;
import com.dortenia.mediacenter.dlna.dmt.ITransferListener;
import com.dortenia.mediacenter.dlna.dmt.dao.TransferDao;
import com.dortenia.mediacenter.dlna.dmt.dao.TransferProgressDao;
import com.dortenia.mediacenter.dlna.dmt.model.TransferItem;
import com.dortenia.mediacenter.dlna.dmt.model.TransferStatus;
import com.dortenia.mediacenter.dlna.dmt.model.TransferType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DigitalMediaTransferImpl implements DigitalMediaTransfer,
        AbstractTransferTask.TaskCallback {

    public static final Log    logger          = LogFactory.getLog(DigitalMediaTransferImpl.class);

    /**
     * Maximum alive days of the transfer info.
     */
    public static final int    MAX_ALIVE_DAY            = 2;

    /**
     * Maximum number of the transfer info.
     */
    public static final int    MAX_TRANSFERS            = 100;

    public static final String DATABASE_NAME      = "Transfers.db";

    private DLNAContext        mDLNAContext;

    private ITransferListener  mTransferListener;

    private AndroidDaoImpl     mAndroidDaoImpl;

    private TransferDao        mTransferDao;

    private TransferProgressDao mTransferProgressDao;

    /**
     * Task built for mCurrentTransferItem; startTransfer() depends on onTaskCompleted() having set
     * it back to null before the next item is chosen.
     */
    private AbstractTransferTask mCurrentTransferTask;

    /**
     * Item being transferred now, or null when idle; it is read and written under the
     * mTransfersQueue lock.
     */
    private TransferItem       mCurrentTransferItem;

    private TransferThread     mTransferThread;

    /**
     * True when no task is in progress, so the worker may take the next item; it is volatile
     * because task callbacks and the worker thread both touch it.
     */
    private volatile boolean   mIsFinished;

    /**
     * Flag raised if we've enqueued an update but haven't processed it.
     */
    private boolean            mPendingUpdate;
    
    /**
     * Gate for the worker's dispatch loop; stop() clears it and wakes the waiting thread so the
     * loop exits.
     */
    private boolean            isRunning  = false;

    /**
     * Pending items in run order; besides being a synchronized list, it serves as the monitor for
     * wait/notify and for every compound check-then-act on the current item.
     */
    private List<TransferItem> mTransfersQueue = Collections
                                                       .synchronizedList(new ArrayList<TransferItem>());

    /**
     * Only keeps the context; the database is opened later by start().
     */
    public DigitalMediaTransferImpl(DLNAContext dlnaContext) {
        this.mDLNAContext = dlnaContext;
    }

    /**
     * Appends under the queue lock and wakes the worker, which may be waiting for a non-empty
     * queue.
     */
    private void addTransferTask(TransferItem item) {
        synchronized (mTransfersQueue) {
            mTransfersQueue.add(item);
            mTransfersQueue.notifyAll();
        }
    }

    /**
     * Opens the database at most once per run; the worker closes it and sets mAndroidDaoImpl to
     * null on exit, so the next start() opens it again.
     */
    private void createTransferDao() {
        if (mAndroidDaoImpl == null) {
            mAndroidDaoImpl = new AndroidDaoImpl(mDLNAContext.getContext(),
                    DATABASE_NAME, false);
            mTransferDao = new TransferDao(mAndroidDaoImpl);
            mTransferProgressDao = new TransferProgressDao(mAndroidDaoImpl);
        }
    }

    /**
     * Linear search for the first queued item with the given id, or null; callers hold the queue
     * lock, so the size read first stays valid during the loop.
     */
    private TransferItem getTransferFromQueue(int id) {
        int total = mTransfersQueue.size();
        TransferItem item = null;
        for (int i = 0; i < total; i++) {
            item = mTransfersQueue.get(i);
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Pushes a status change to the listener; with no listener set it does nothing.
     */
    private void noticeStatus(TransferItem item) {
        if (mTransferListener != null) {
            mTransferListener.onUpdate(item);
        }
    }

    /**
     * Called only by the worker after it has seen mIsFinished true and a non-empty queue, and
     * after clearing mIsFinished.
     */
    private void startTransfer() {
        logger.debug("Be ready to get a new transfer task. ");
        synchronized (mTransfersQueue) {
            // The head item is removed even when it turns out not to be runnable; such an item
            // simply leaves the queue.
            if (mCurrentTransferItem == null && !mTransfersQueue.isEmpty()) {
                logger.debug("Fetch a new transfer task. ");
                mCurrentTransferItem = mTransfersQueue.remove(0);
                TransferStatus status = mCurrentTransferItem
                        .getTransferStatus();
                // Only these four states start a task, so an item marked FAILED, PAUSED or
                // SUCCESSED leaves mCurrentTransferTask null.
                if (status == TransferStatus.WAITING
                        || status == TransferStatus.TRANSFERING
                        || status == TransferStatus.CONTINUE
                        || status == TransferStatus.RENEW) {
                    if (mCurrentTransferItem.getTransferType() == TransferType.DOWNLOAD) {
                        mCurrentTransferTask = new DownloadTask(mTransferDao,
                                mTransferProgressDao);
                        mCurrentTransferTask.setTransferItem(mCurrentTransferItem);
                    } else if (mCurrentTransferItem.getTransferType() == TransferType.UPLOAD) {
                        mCurrentTransferTask = new UploadTask(mTransferDao,
                                mTransferProgressDao);
                        mCurrentTransferTask.setTransferItem(mCurrentTransferItem);
                    }
                }
            } else {
                logger.debug("Transfer queue is null or mCurrentTransferItem is not null. Queue is empty? "
                        + mTransfersQueue.isEmpty());
            }
        }

        // Executed outside the queue lock so that control methods and the completion callback can
        // take the lock while the task runs.
        if (mCurrentTransferTask != null) {
            logger.debug("Execute the new transfer task. ");
            mCurrentTransferTask.setTaskCallback(this);
            mCurrentTransferTask.setTransferListener(mTransferListener);
            mCurrentTransferTask.execute();
        } else {
            logger.debug("No new transfer task, finished. ");
            // With no task (non-runnable status or unknown type) the item is dropped and
            // mIsFinished is raised again, so the worker's next pass dequeues the following item
            // without waiting for a callback.
            mCurrentTransferItem = null;
            mIsFinished = true;
        }
    }

    /**
     * Runs once per worker start, before the queue is loaded, so expired or excess rows are never
     * queued.
     */
    private void trimDatabase() {
        // The cutoff is now minus 2 × 24 × 3600 × 1000 = 172,800,000 ms, so rows not modified in
        // the last two days are removed.
        String sql = "DELETE FROM transfer WHERE last_modified < "
                + (System.currentTimeMillis() - MAX_ALIVE_DAY * 24 * 3600 * 1000);
        mTransferDao.delete(sql);

        List<TransferItem> transferList = mTransferDao.query();
        TransferItem item = null;
        // Deletes the entries at the end of the query order beyond the first 100: with 103 rows, i
        // runs 3, 2, 1 and removes indexes 100, 101 and 102.
        for (int i = transferList.size() - MAX_TRANSFERS; i > 0; i--) {
            item = transferList.get(transferList.size() - i);
            mTransferDao.delete(item.getId());
        }
    }

    /**
     * Sets the pending flag under this object's lock and starts a worker only when none exists; a
     * live worker picks up the flag on its next outer pass and reloads the queue.
     */
    private void updateFromProvider() {
        synchronized (this) {
            mPendingUpdate = true;
            if (mTransferThread == null) {
                mTransferThread = new TransferThread();
                mTransferThread.start();
            }
        }
    }

    /**
     * Worker loop: an outer pass per pending update reloads the queue from the database, and an
     * inner loop dispatches transfers while isRunning holds.
     */
    private class TransferThread extends Thread {

        public TransferThread() {
            super("Transfer Service");
        }

        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            // The DAOs must already exist, which start() ensures by calling createTransferDao()
            // before updateFromProvider().
            trimDatabase();
            while (true) {
                synchronized (DigitalMediaTransferImpl.this) {
                    // Only the thread recorded in mTransferThread may run this loop; a second
                    // worker would dispatch the same queue twice.
                    if (mTransferThread != this) {
                        throw new IllegalStateException(
                                "multiple TransferThreads in TransferService");
                    }
                    // With no pending update, the worker clears its own reference under the same
                    // lock updateFromProvider() uses, so a later start() knows to create a fresh
                    // thread.
                    if (!mPendingUpdate) {
                        mTransferThread = null;
                        mAndroidDaoImpl.close();
                        mAndroidDaoImpl = null;
                        logger.debug("Transfer service finished. ");
                        return;
                    }
                    mPendingUpdate = false;
                }

                // The database is the source of truth here: any in-memory queue is replaced by the
                // unfinished rows.
                synchronized (mTransfersQueue) {
                    List<TransferItem> list = mTransferDao
                            .queryUnCompleteItem();
                    mTransfersQueue.clear();
                    mTransfersQueue.addAll(list);
                }

                // Marks the worker idle so the dispatch loop can take the first item at once.
                mIsFinished = true;
                logger.debug("Init service completed. ");

                while (isRunning) {
                    synchronized (mTransfersQueue) {
                        // Sleeps while a task is running or the queue is empty; addTransferTask(),
                        // onTaskCompleted() and stop() all notify this monitor, and an
                        // InterruptedException just re-checks the condition.
                        while (isRunning
                                && (!mIsFinished || mTransfersQueue.isEmpty()))
                            try {
                                mTransfersQueue.wait();
                            } catch (InterruptedException e) {
                            }
                    }

                    // stop() ends the loop here; no transfer starts after it.
                    if (!isRunning) {
                        break;
                    }

                    // Cleared before dispatch so the next wait blocks until the task reports
                    // completion.
                    mIsFinished = false;
                    startTransfer();
                }
            }
        }
    }

    /**
     * Moves a failed or paused current item back into the queue with status CONTINUE; for other
     * items only the status changes, plus queueing when the item was found only in the database.
     * It always returns true.
     */
    @Override
    public boolean continueTransfer(int id) {
        synchronized (mTransfersQueue) {
            if (mCurrentTransferItem != null
                    && mCurrentTransferItem.getId() == id) {
                if (mCurrentTransferItem.getTransferStatus() == TransferStatus.FAILED
                        || mCurrentTransferItem.getTransferStatus() == TransferStatus.PAUSED) {
                    // The current item is queued again while still current; it is dequeued once
                    // onTaskCompleted() clears the current slot.
                    addTransferTask(mCurrentTransferItem);
                    mCurrentTransferItem
                            .setTransferStatus(TransferStatus.CONTINUE);
                    mTransferDao.updateStatus(id, TransferStatus.CONTINUE);
                    
                    logger.debug("Continue to transfer current item, id: " + id);
                }
            } else {
                // A queued item keeps its place, and the CONTINUE status lets startTransfer() run
                // it; for example, a queued PAUSED item would otherwise be dropped when dequeued.
                TransferItem item = this.getTransferFromQueue(id);
                boolean isFromDatabase = false;
                if (item == null) {
                    List<TransferItem> list = mTransferDao.queryById(id);
                    if (!CollectionUtils.isEmpty(list)) {
                        item = list.get(0);
                        isFromDatabase = true;
                    }
                }

                if (item != null && item.getTransferStatus() != TransferStatus.SUCCESSED) {
                    item.setTransferStatus(TransferStatus.CONTINUE);
                    mTransferDao.updateStatus(id, TransferStatus.CONTINUE);
                    // Only a row loaded from the database needs queueing, since a queued item is
                    // already there.
                    if (isFromDatabase) {
                        addTransferTask(item);
                    }
                    
                    noticeStatus(item);
                    logger.debug("Continue to transfer item, id: " + id);
                }
            }

            return true;
        }
    }

    /**
     * Stops any running task, then empties both the table and the queue under the queue lock.
     */
    @Override
    public boolean deleteAllTransfer() {
        synchronized (mTransfersQueue) {
            if (mCurrentTransferTask != null) {
                mCurrentTransferTask.stop();
            }

            mTransferDao.delete();
            mTransfersQueue.clear();
        }

        return true;
    }

    /**
     * Removes every row and queued item with the given status; the running task is stopped only
     * when the current item has that status.
     */
    @Override
    public boolean deleteAllTransfer(TransferStatus status) {
        synchronized (mTransfersQueue) {
            if (mCurrentTransferItem != null
                    && mCurrentTransferItem.getTransferStatus() == status) {
                if (mCurrentTransferTask != null) {
                    mCurrentTransferTask.stop();
                }
            }

            mTransferDao.delete(status);

            // An explicit iterator is used because removing inside a for-each loop would throw
            // ConcurrentModificationException.
            Iterator<TransferItem> iterator = mTransfersQueue.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getTransferStatus() == status) {
                    iterator.remove();
                }
            }
        }

        return true;
    }

    /**
     * Stops the task if the id is current, deletes the row, and removes the first queued item with
     * that id; it returns true whether or not anything was found.
     */
    @Override
    public boolean deleteTransfer(int id) {
        synchronized (mTransfersQueue) {
            if (mCurrentTransferItem != null
                    && mCurrentTransferItem.getId() == id) {
                if (mCurrentTransferTask != null) {
                    mCurrentTransferTask.stop();
                }
            }

            mTransferDao.delete(id);

            for (TransferItem item : mTransfersQueue) {
                if (item.getId() == id) {
                    // Returning right after the removal ends the for-each before its iterator is
                    // used again.
                    mTransfersQueue.remove(item);
                    return true;
                }
            }
        }

        return true;
    }

    @Override
    public boolean download(String sourceURL, File file) {
        return this.download(sourceURL, file, null);
    }

    @Override
    public boolean download(String sourceURL, File file, String mimeType) {
        return this.download(sourceURL, file, mimeType, -1);
    }

    @Override
    public boolean download(String sourceURL, File file, String mimeType,
            long fileSize) {
        return this.download(sourceURL, file, null, null, mimeType, fileSize);
    }

    /**
     * Builds a WAITING download item whose title and file name come from the target file and whose
     * destination is the file's path, stores it, and queues it.
     */
    @Override
    public boolean download(String sourceURL, File file, String sourceName,
            String destName, String mimeType, long fileSize) {
        TransferItem item = new TransferItem();
        item.setTitle(file.getName());
        // The shorter overloads pass -1, so a size is recorded only when the caller knows a
        // positive value.
        if (fileSize > 0) {
            item.setFileSize(fileSize);
        }
        item.setFileName(file.getName());
        item.setSourceURL(sourceURL);
        item.setDestURL(file.getPath());
        item.setSourceName(sourceName);
        item.setDestName(destName);
        item.setMimeType(mimeType);
        item.setTransferStatus(TransferStatus.WAITING);
        item.setTransferType(TransferType.DOWNLOAD);
        boolean result = mTransferDao.insert(item);
        addTransferTask(item);
        return result;
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Callback from the running task; success matters only for downloads, whose saved file is
     * handed to the media scanner by its path.
     */
    @Override
    public void onTaskCompleted(boolean success) {
        if (success) {
            if (mCurrentTransferItem != null
                    && mCurrentTransferItem.getTransferType() == TransferType.DOWNLOAD) {
                LocalStorageProvider.scanMediaFile(
                        mDLNAContext.getContext(),
                        mCurrentTransferItem.getDestURL());
            }
        }

        // Clearing the current item and task, raising mIsFinished and notifying under the queue
        // lock lets the waiting worker dequeue the next item.
        synchronized (mTransfersQueue) {
            logger.debug("TransferService, CurrentTask "
                    + mCurrentTransferItem.getId() + " completed. ");
            mCurrentTransferItem = null;
            mCurrentTransferTask = null;
            mIsFinished = true;
            mTransfersQueue.notifyAll();
        }
    }

    /**
     * The three query methods read straight from the database, so they include finished items and
     * ignore the in-memory queue.
     */
    @Override
    public List<TransferItem> queryDownloadList() {
        return mTransferDao.queryListByTransferType(TransferType.DOWNLOAD);
    }

    @Override
    public List<TransferItem> queryTransferList() {
        return mTransferDao.query();
    }

    @Override
    public List<TransferItem> queryUploadList() {
        return mTransferDao.queryListByTransferType(TransferType.UPLOAD);
    }

    /**
     * Always throws; start() on a running service reuses the live worker through the
     * pending-update flag instead.
     */
    @Override
    public boolean restart() {
        throw new UnsupportedOperationException(
                "it does't support restart. ");
    }

    /**
     * Same flow as continueTransfer(), but it marks the item RENEW and logs nothing.
     */
    @Override
    public boolean retryTransfer(int id) {
        synchronized (mTransfersQueue) {
            if (mCurrentTransferItem != null
                    && mCurrentTransferItem.getId() == id) {
                if (mCurrentTransferItem.getTransferStatus() == TransferStatus.FAILED
                        || mCurrentTransferItem.getTransferStatus() == TransferStatus.PAUSED) {
                    addTransferTask(mCurrentTransferItem);
                    mCurrentTransferItem.setTransferStatus(TransferStatus.RENEW);
                    mTransferDao.updateStatus(id, TransferStatus.RENEW);
                }
            } else {
                TransferItem item = getTransferFromQueue(id);
                boolean isFromDatabase = false;
                if (item == null) {
                    List<TransferItem> list = mTransferDao.queryById(id);
                    if (!CollectionUtils.isEmpty(list)) {
                        item = list.get(0);
                        isFromDatabase = true;
                    }
                }

                if (item != null
                        && item.getTransferStatus() != TransferStatus.SUCCESSED) {
                    item.setTransferStatus(TransferStatus.RENEW);
                    mTransferDao.updateStatus(id, TransferStatus.RENEW);
                    if (isFromDatabase) {
                        addTransferTask(item);
                    }
                    noticeStatus(item);
                }
            }

            return true;
        }
    }

    /**
     * A running task also receives the new listener, so progress for the current transfer reaches
     * it without restarting the task.
     */
    @Override
    public void setTransferListener(ITransferListener listener) {
        this.mTransferListener = listener;
        
        if (mCurrentTransferTask != null) {
            mCurrentTransferTask.setTransferListener(listener);
        }
    }

    /**
     * The DAOs are created before the worker starts because its first step, trimDatabase(), uses
     * them; it always returns false.
     */
    @Override
    public synchronized boolean start() {
        createTransferDao();
        updateFromProvider();
        isRunning = true;
        return false;
    }

    /**
     * Stops the current task and wakes the worker, which finds isRunning false and leaves its
     * dispatch loop; it always returns false.
     */
    @Override
    public synchronized boolean stop() {
        isRunning = false;
        if (mCurrentTransferTask != null) {
            mCurrentTransferTask.stop();
        }
        
        synchronized (mTransfersQueue) {
            mTransfersQueue.notifyAll();
        }
        return false;
    }

    /**
     * For the current item it stops the task and marks the item FAILED in memory only; otherwise
     * it marks a queued or stored item FAILED in memory and in the database and notifies the
     * listener.
     */
    @Override
    public boolean stopTransfer(int id) {
        synchronized (mTransfersQueue) {
            if (mCurrentTransferItem != null
                    && mCurrentTransferItem.getId() == id) {
                if (mCurrentTransferTask != null) {
                    mCurrentTransferTask.stop();
                    mCurrentTransferItem
                            .setTransferStatus(TransferStatus.FAILED);
                    return true;
                }
            }

            TransferItem item = getTransferFromQueue(id);
            if (item == null) {
                List<TransferItem> list = mTransferDao.queryById(id);
                if (!CollectionUtils.isEmpty(list)) {
                    item = list.get(0);
                }
            }

            if (item != null
                    && item.getTransferStatus() != TransferStatus.SUCCESSED) {
                // A queued item marked FAILED stays in the queue, but startTransfer() drops it
                // when dequeued because FAILED does not start a task.
                item.setTransferStatus(TransferStatus.FAILED);
                mTransferDao.updateStatus(id, TransferStatus.FAILED);
                noticeStatus(item);
            }
        }

        return true;
    }

    @Override
    public boolean upload(File file, String destURL) {
        return this.upload(file, destURL, null);
    }

    @Override
    public boolean upload(File file, String destURL, String mimeType) {
        return this.upload(file, destURL, null, null, mimeType);
    }

    @Override
    public boolean upload(File file, String destURL, String sourceName,
            String destName, String mimeType) {
        return this.upload(file, destURL, sourceName, destName, mimeType, null);
    }

    /**
     * Builds a WAITING upload from a local file, using its name, length and path as source.
     */
    @Override
    public boolean upload(File file, String destURL, String sourceName,
            String destName, String mimeType, String orgPn) {
        TransferItem item = new TransferItem();
        item.setTitle(file.getName());
        item.setFileName(file.getName());
        // File.length() gives 0 for a missing file, so that size is stored as is.
        item.setFileSize(file.length());
        item.setSourceURL(file.getPath());
        item.setDestURL(destURL);
        item.setSourceName(sourceName);
        item.setDestName(destName);
        item.setMimeType(mimeType);
        item.setOrgPn(orgPn);
        item.setTransferStatus(TransferStatus.WAITING);
        item.setTransferType(TransferType.UPLOAD);
        boolean result = mTransferDao.insert(item);
        // In this overload the item is queued only when the insert succeeds.
        if (result) {
            addTransferTask(item);
        }
        return result;
    }

    @Override
    public boolean upload(String title, String sourceURL, String destURL) {
        return this.upload(title, sourceURL, destURL, null);
    }

    @Override
    public boolean upload(String title, String sourceURL, String destURL,
            String mimeType) {
        return this.upload(title, sourceURL, destURL, null, null, mimeType);
    }

    @Override
    public boolean upload(String title, String sourceURL, String destURL,
            String sourceName, String destName, String mimeType) {
        return this.upload(title, sourceURL, destURL, sourceName, destName,
                mimeType, null);
    }

    /**
     * Upload from a source URL with no local file, so no file name or size is set; the caller's
     * title is used instead.
     */
    @Override
    public boolean upload(String title, String sourceURL, String destURL,
            String sourceName, String destName, String mimeType, String orgPn) {
        TransferItem item = new TransferItem();
        item.setTitle(title);
        item.setSourceURL(sourceURL);
        item.setDestURL(destURL);
        item.setSourceName(sourceName);
        item.setDestName(destName);
        item.setMimeType(mimeType);
        item.setOrgPn(orgPn);
        item.setTransferStatus(TransferStatus.WAITING);
        item.setTransferType(TransferType.UPLOAD);
        boolean result = mTransferDao.insert(item);
        addTransferTask(item);
        return result;
    }
}
