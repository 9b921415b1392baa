/*
 * Queues dialog operators and shows them one at a time on the main thread. add drops null or
 * invalid operators, queues the rest and, 100 ms later on the main looper, tries to show the next
 * one. The showing flag blocks another dialog until a DialogDismissEvent, delivered by EventBus on
 * the main thread, clears it and either shows the next operator or tells the listener the queue is
 * empty. The instance registers with EventBus in its constructor, so destroy must be called to
 * unregister it.
 */
package com.welvitor.homecare.dialogManager;

import android.os.Handler;
import android.os.Looper;

import com.welvitor.homecare.dialogManager.listener.Operator;
import com.welvitor.homecare.utils.Log.NewLog;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * dialog管理工具类
 */
public class DialogManager {
    public ConcurrentLinkedQueue<Operator> operatorQueue = new ConcurrentLinkedQueue<>();
    public Operator currentOperator;
    public volatile boolean showing = false;
    public Handler handler = new Handler(Looper.getMainLooper());
    public TaskQueueListener listener;

    public DialogManager(){
        EventBus.getDefault().register(this);
    }

    /**
     * showing is checked inside the lock, so two triggers cannot both poll and start a dialog.
     */
    private synchronized void showNextDialog(){
        if(showing)
            return;
        currentOperator = operatorQueue.poll(); // 该方法可能并发
        if(currentOperator!=null){
            NewLog.debug("gpr","showAgain");
            showing = true;
            currentOperator.showDialog();
        }
    }
    public void add(Operator operator){
        if(operator==null || !operator.isValid())
            return;
        operatorQueue.add(operator);
        // 有可能保证没有dialog正在弹出 100msh后触发弹出动作
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                triggerShowNext();
            }
        },100);
    }

    /**
     * 清除缓存
     */
    public void clear(){
        operatorQueue.clear();
        currentOperator = null;
        // Resetting showing lets the next add start a dialog without waiting for a dismiss event.
        showing = false;
        listener = null;
    }
    public void destroy(){
        clear();
        EventBus.getDefault().unregister(this);
    }
    private void triggerShowNext(){
        showNextDialog();
    }

    /**
     * 重新显示当前的弹窗 必须保证当前有dialog显现
     */
    public void showAgain(){
        if(!showing)
            return;
        if(currentOperator!=null)
            currentOperator.showAgain();
    }

    public void onEventMainThread(DialogDismissEvent event){
        showing = false;
        currentOperator = null;
        if(operatorQueue.isEmpty()){
            // 所有队列都已经执行完毕
            if(listener!=null){
                listener.queueEmpty();
            }
        }else{
            showNextDialog();
        }
    }
    public interface TaskQueueListener{
        void queueEmpty();
    }
    public void setTaskQueueListener(TaskQueueListener listener){
        this.listener = listener;
    }
}
