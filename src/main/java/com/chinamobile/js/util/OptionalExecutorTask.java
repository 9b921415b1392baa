/*
 * Runs work in the background on a selectable executor and delivers its results and progress on a
 * handler's thread. A FutureTask wraps a Callable worker that runs doInBackground; the result and
 * any published progress travel as TaskMessage objects to a static handler, which calls finish or
 * onProgressUpdate. A task runs once: status moves from PENDING to RUNNING on execute, and to
 * FINISHED after its completion callback. The taskInvoked flag makes sure a result is posted only
 * once, either by the worker or by the future's completion hook. The public pool runs 5 tasks on
 * core threads, queues the next 10, then adds threads up to 128, so the 139th concurrent task is
 * rejected.
 */
package com.chinamobile.js.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class OptionalExecutorTask<Params, Progress, Result> {
	
	/**
	 * AsyncTask 相关的日志Tag, 便于在logCat中过滤
	 */
	private static final String TAG = "AsyncTask";
	
	/**
	 * 线程池核心线程数
	 */
	private static final int CORE_POOL_SIZE = 5;
	/**
	 * 线程池可以接受的最大线程数
	 */
	private static final int MAXIMUM_POOL_SIZE = 128;
	/**
	 * 空闲线程的存活时间
	 */
	private static final int KEEP_ALIVE_SECONDS = 1;
	
    // 实现ThreadFactory 作用是给线程池中新建的线程设置名称
	private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            // Names THREAD_POOL_EXECUTOR threads AsyncTask #1, #2 and so on.
            return new Thread(r, "AsyncTask #" + threadNumber.getAndIncrement());
        }
    };
    // 工作队列，容量为10
	private static final BlockingQueue<Runnable> poolWorkQueue =
            new LinkedBlockingQueue<Runnable>(10);
	
	// 公共的并发线程池
    public static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                    poolWorkQueue, threadFactory);
    
    private static final int MESSAGE_POST_RESULT = 1;//运行在UI thread
    private static final int MESSAGE_POST_PROGRESS = 2;//运行在UI thread
    
    /**
     * Created when the class loads, so it binds to the Looper of whichever thread first touches
     * the class; result and progress callbacks run there.
     */
    private static final InternalHandler internalHandler = new InternalHandler();
                                  
    /**
     * No core threads, no queue and no size limit: each task gets a thread at once, and idle
     * threads end immediately.
     */
    private static volatile Executor defaultExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,0, TimeUnit.MILLISECONDS,
                                                              new SynchronousQueue<Runnable>());
    
    private final WorkerTask<Params, Result> worker;
    private final FutureTask<Result> future;
    
    private volatile Status status = Status.PENDING;
    
    /**
     * Set when the worker starts; it tells the completion hook whether the worker will post the
     * result itself.
     */
    private final AtomicBoolean taskInvoked = new AtomicBoolean();
       
	static class InternalHandler extends Handler{
		private InternalHandler(){
			
		}
		@Override
		public void handleMessage(Message msg) {
			
			TaskMessage result = (TaskMessage) msg.obj;
			
			switch(msg.what){
			case MESSAGE_POST_RESULT://在UI线程
				// A result message carries the result as the only element of data.
				result.task.finish(result.data[0]);
				break;
			case MESSAGE_POST_PROGRESS://在UI线程
				// Progress that arrives after cancellation is dropped.
				if(!result.task.isCancelled()){
					result.task.onProgressUpdate(result.data);
				}
				break;
				
			}
		}
	};
	
	/**
	 * AsynTask 启动入口，应用在使用AsyncTask前需要调用此方法初始化内部静态Handler
	 * *****************************************
	 * 警告：必须在UI线程中调用此方法
	 */
	public static void init() {
        // Touching the handler forces class initialization, so calling this on the UI thread binds
        // internalHandler to that thread's Looper.
        internalHandler.getLooper();
    }
	
	/**
	 * 设置默认的Executor
	 */
	public static void setDefaultExecutor(Executor exec) {
        defaultExecutor = exec;
    }
	
	/**
	 * worker封装了task的Callable及参数
	 */
	abstract static class WorkerTask<Params, Result> implements Callable<Result> {
       Params[] params;

       private WorkerTask() {
       }
    }
	
	public OptionalExecutorTask() {
		
        worker = new WorkerTask<Params, Result>() {
            public Result call() throws Exception {
                taskInvoked.set(true);
                // 设置线程优先级
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                //noinspection unchecked
                return postResult(doInBackground(params));
            }
        };
        
        future = new FutureTask<Result>(worker) {
            @Override
            protected void done() {
                try {
                	// done runs on the thread that completes or cancels the future, so this get
                	// does not block.
                	Result result = get();
                	dispatchResult(result);
                } catch (InterruptedException e) {
                    Log.w(TAG, e);
                } catch (ExecutionException e) {
                    // An exception from doInBackground is rethrown on the worker thread, and no
                    // result is posted, so finish never runs.
                    throw new RuntimeException("An error occured while executing doInBackground()",
                            e.getCause());
                } catch (CancellationException e) {
                	// A null result is posted only if the worker never started; otherwise the
                	// worker posts its own result when doInBackground returns.
                	dispatchResult(null);
                } catch (Throwable t) {
                    throw new RuntimeException("An error occured while executing "
                            + "doInBackground()", t);
                }
            }
        };
	}
	
	//分发结果
	private void dispatchResult(Result result) {
        if (!taskInvoked.get()) {
            postResult(result);
        }
    }
	private Result postResult(Result result){
		Message message = internalHandler.
				obtainMessage(MESSAGE_POST_RESULT, new TaskMessage<Result>(this, result));
		
		message.sendToTarget();
		return result;
	}
	
	public final Status getStatus() {
        return status;
    }
	// Task执行状态
	public enum Status {
		PENDING,//等待开始
		RUNNING,//运行中
        FINISHED,//完成
    }
	
	/**
	 * 异步执行，和execute方法的区别是，传进来一个指定线程池，也就有了多个线程池选择
	 */
	public final OptionalExecutorTask<Params, Progress, Result> executeOnExecutor(Executor exec,
            Params... params) {
        // Only a PENDING task may start; a second execute throws whether the first run is still
        // going or done.
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
            }
        }
        
        status = Status.RUNNING;
       
        // Runs on the calling thread before the task is submitted.
        onPreExecute();
        
        // Set before submission, which makes the parameters visible to the worker thread.
        worker.params = params;
        
        exec.execute(future);
        
	    return this;
	}
	/**
	 * 使用默认线程池异步执行此任务
	 */
	public final OptionalExecutorTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(defaultExecutor, params);
    }
	
	//直接放runnable任务进去
	public static void execute(Runnable runnable) {
        // Runs a plain Runnable on the default executor, with no task callbacks.
        defaultExecutor.execute(runnable);
    }
	
	/**
	 * 子线程调用此方法，向handler主线程发送数据传送进度更新message
	 * 
	 */
	protected final void publishProgress(Progress... values) {
        // The values travel as the message's data array and reach onProgressUpdate on the
        // handler's thread.
        internalHandler.obtainMessage(MESSAGE_POST_PROGRESS,
                new TaskMessage<Progress>(this, values)).sendToTarget();
    }
	
	private void finish(Result result){
		// A task cancelled while running still reaches here with the worker's result, and it gets
		// onCancelled instead of onPostExecute.
		if (isCancelled()){
			onCancelled(result);
		}else{
			onPostExecute(result);
		}
		
		// Set after the callback, so getStatus inside onPostExecute still reports RUNNING.
		status = Status.FINISHED;
	}
	
   /**************************  以下方法必须实现 **************************************/
	
	/**
	 * * 运行在子线程,真正后台任务在这个方法中执行
	 */
	public abstract Result doInBackground(Params... params);
   /**************************  以下UI线程回调方法可以选择性实现 **************************************/
	/**
	 * 这个方法是在UI主线程中执行
	 * 执行task之前被调用
	 */
	protected void onPreExecute(){
		
	}
	
	/**
	 * 运行的UI线程
	 * 后台耗时执行完任务以后被调用，还需要引用后台运行返回对象
	 */
	protected void onPostExecute(Result result){
		
	}
	/**
	 * 运行在UI线程
	 * 在调用publishProgress后被调用
	 */
	public void onProgressUpdate(Progress... values){
		
	}
	/**
	 * Task被取消后调用
	 */
	protected void onCancelled(Result result){
		onCancelled();
	}
	
	protected void onCancelled(){
		
	}
	/**
	 * Task是否被取消成功
	 */
	public final boolean isCancelled() {
        return future.isCancelled();
    }
	/**
	 * 取消task任务
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
        // Returns false if the future has already completed or been cancelled.
        return future.cancel(mayInterruptIfRunning);
    }
	
	/**
	 * Waits if necessary for the computation to complete, and then
     * retrieves its result.
	 */
	public final Result get() throws InterruptedException, ExecutionException {
        // Throws CancellationException if the task was cancelled.
        return future.get();
    }
	
	public final Result get(long timeout, TimeUnit unit) throws InterruptedException,
            ExecutionException, TimeoutException {
        return future.get(timeout, unit);
    }
	
	static class TaskMessage<Data> {
        final OptionalExecutorTask task;
        final Data[] data;

        TaskMessage(OptionalExecutorTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }
}
