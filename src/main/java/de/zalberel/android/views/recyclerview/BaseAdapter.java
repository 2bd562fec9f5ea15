package de.zalberel.android.views.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adapter over a list of items of mixed classes. Each item class is drawn by the ViewManager
 * registered for it. Changing the items does not notify the RecyclerView; callers do that.
 */
public class BaseAdapter<S> extends RecyclerView.Adapter<Holder> {

    private final Context mContext;
    private final S mSearchParams;
    private final List<Object> mItems = new ArrayList<>();
    /**
     * The index of a class in this list is its view type.
     */
    private final List<Class<?>> mClasses = new ArrayList<>();
    private final List<ViewManager<?, ?, S>> mViewManagers = new ArrayList<>();

    public BaseAdapter(Context context, S searchParams) {
        mContext = context;
        mSearchParams = searchParams;
    }

    /**
     * Registering a class again replaces its view manager.
     */
    public void register(Class<?> itemClass, ViewManager<?, ?, S> viewManager) {
        int index = mClasses.indexOf(itemClass);
        if (index >= 0) {
            mViewManagers.set(index, viewManager);
        } else {
            mClasses.add(itemClass);
            mViewManagers.add(viewManager);
        }
    }

    public Context getContext() {
        return mContext;
    }

    public void add(Object item) {
        mItems.add(item);
    }

    public void add(int position, Object item) {
        mItems.add(position, item);
    }

    public void addAll(Collection<?> items) {
        mItems.addAll(items);
    }

    public void remove(int position) {
        mItems.remove(position);
    }

    public void clear() {
        mItems.clear();
    }

    /**
     * Takes the item out at from and inserts it so that it then stands at to.
     */
    public void move(int from, int to) {
        mItems.add(to, mItems.remove(from));
    }

    public Object getItemAt(int position) {
        return mItems.get(position);
    }

    /**
     * Returns the nearest position from the given one (itself included) whose item is an instance
     * of type, searching towards the start if backwards is set, else towards the end; -1 if none.
     */
    public int findNearestPositionOfType(Class<?> type, int position, boolean backwards) {
        int step = backwards ? -1 : 1;
        for (int i = position; i >= 0 && i < mItems.size(); i += step) {
            if (type.isInstance(mItems.get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        Class<?> itemClass = mItems.get(position).getClass();
        int type = mClasses.indexOf(itemClass);
        if (type < 0) {
            // Falls back to a registered super class or interface.
            for (int i = 0; i < mClasses.size(); i++) {
                if (mClasses.get(i).isAssignableFrom(itemClass)) {
                    return i;
                }
            }
            throw new IllegalStateException("No view manager registered for " + itemClass.getName());
        }
        return type;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(mViewManagers.get(viewType).createView(mContext, parent));
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onBindViewHolder(Holder holder, int position) {
        ViewManager viewManager = mViewManagers.get(getItemViewType(position));
        viewManager.bindData(holder.itemView, mItems.get(position), position, mSearchParams, holder, this);
    }
}
