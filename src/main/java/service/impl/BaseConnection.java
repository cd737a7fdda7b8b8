/*
 * Tracks a connection's priority, its ConnectionContext, an owner Handler and a data callback,
 * along with its lifecycle state. prepare, connect and disconnect only move the state to an
 * in-progress value, so subclasses call super first and later report the outcome through
 * sendMessage. The owner receives a message whose obj is the connection itself and reads the new
 * value through getState.
 */
package service.impl;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.CallSuper;

import service.ConnectionContext;
import service.IConnection;
import service.IDataCallback;

public abstract class BaseConnection implements IConnection {

    /**
     * Exposed only through getPriority and toString.
     */
    private int                 _priority;
    protected State             _state;
    private ConnectionContext _connectionContext;
    private Handler             _handler;
    protected IDataCallback     _callback;

    public BaseConnection(int priority, ConnectionContext connectionContext, Handler handler)
    {
        _priority = priority;
        _connectionContext = connectionContext;
        _handler = handler;
        // Every connection starts IDLE until prepare or connect moves it on.
        _state = State.IDLE;
    }

    @Override
    public void registerDataCallback(IDataCallback callback) {
        _callback = callback;
    }

    @CallSuper
    @Override
    public void prepare()
    {
        _state = State.PREPARING;
    }

    @CallSuper
    @Override
    public void connect()
    {
        _state = State.CONNECTING;
    }

    @CallSuper
    @Override
    public void disconnect()
    {
        _state = State.DISCONNECTING;
    }

    @Override
    public int getPriority() {
        return _priority;
    }

    @Override
    public ConnectionContext getContext() {
        return _connectionContext;
    }

    /**
     * Lets a subclass swap in a different context before it opens the socket, as the distant
     * connection does; later getContext calls return the new value.
     */
    public void setConnectionContext(ConnectionContext connectionContext) {
        _connectionContext = connectionContext;
    }

    public State getState() {
        return _state;
    }

    /**
     * The state is assigned before the message is posted, so the owner sees the new state when it
     * handles the message; no what or arg fields are set.
     */
    protected void sendMessage(State state)
    {
        _state = state;
        Message msg = _handler.obtainMessage();
        msg.obj = this;
        _handler.sendMessage(msg);
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder("{ ");
        sb.append(getClass().getSimpleName()).append(" priority:").append(_priority);
        sb.append(" state:").append(_state).append(" }");
        return sb.toString();
    }
}
