/*
 * Runs a ResponseTimeoutTask bound to this object on a java.util.Timer, either once or at a fixed
 * rate, and the task reaches this object's state through the static accessors. A listener must be
 * set before scheduling. Scheduling while a timer is active cancels the old timer first. cancel
 * clears the timer, the task and the listener, so the listener has to be set again before the next
 * schedule.
 */
package unnamed;

import java.util.Timer;

public final class Timeout 
{

    private ResponseTimeoutTask responseTask;
    
    private boolean logging;

    private Task listener;

    private Timer timer;
   
    public final void setListener(final Task listener)
    {
        this.listener = listener;
    }

    //sets time after which response will be considered no longer avalible
    //param is time in milliseconds which is converted to seconds
    public final void schedule(final long timeInMilliseconds)
    {
        // Always passes -1 as the repeat, so public scheduling is one-shot.
        schedule(timeInMilliseconds, -1, listener, logging);
    }

    private void schedule(final long timeInMilliseconds, final long repeat, final Task listener, final boolean logOnReciever )
    {
        if ( this.listener == null )
        {
            Logger.log( "Can't start timer ! Listener is not set !");
            return;
        }
        
        logging = true;

        Logger.log( "Scheduller number 4" );
        if (logging)
        {
            Logger.log( "Starting timer for " + (timeInMilliseconds/1000) + " seconds");
        }
        // Cancels both the Timer and the task before replacing them, so two timers never run at
        // once.
        if (timer != null)
        {
            Logger.log( "Attention ! Setting timer when it is already set !!!");
            timer.cancel();
            responseTask.cancel();
        }
        this.listener = listener;
        Logger.log( "Creating new Timer and ResponceTimer in CustomTimer::sheduleTimer(...), Repeat = " + repeat);
        timer = new Timer();
        responseTask = new ResponseTimeoutTask(this);
        // A repeat of -1 fires once after the delay; any other value is the fixed-rate period in
        // milliseconds and marks the task as repeating.
        if (repeat == -1)
        {
            timer.schedule(responseTask, timeInMilliseconds);
        }
        else
        {
            responseTask.repeating = true;
            timer.scheduleAtFixedRate(responseTask, timeInMilliseconds, repeat);
        }
    }

   
    //stops timer
    public final void cancel()
    {
        if (timer != null)
        {
            Logger.log( "Cancelling responce timer");
            timer.cancel();
            responseTask.cancel();
        }
        // These fields are cleared even when no timer was active.
        timer = null;
        responseTask = null;
        listener = null;
    }

    static ResponseTimeoutTask getResponseTask(final Timeout instance)
    {
        return instance.responseTask;
    }

    static Timer getTimer(final Timeout instance)
    {
        return instance.timer;
    }

    static Timer clearTimer(final Timeout instance, final Timer value)
    {
        instance.timer = null;
        return null;
    }

    static ResponseTimeoutTask clearResponseTask(final Timeout instance, final ResponseTimeoutTask value)
    {
        instance.responseTask = null;
        return null;
    }

    static boolean isLogging(final Timeout instance)
    {
        return instance.logging;
    }

    static Task getListener(final Timeout instance)
    {
        return instance.listener;
    }
}
