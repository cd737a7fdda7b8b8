/*
 * Shows the camera list as swipeable pages, each page a GridView whose cells come from the inner
 * ImageAdapter, and each cell plays one camera. The grid shape depends on the cells per page and
 * the screen orientation, and the cell size in pixels is the container size divided by that shape.
 * The page count stays 0 until a real container size and a camera list are known. Each cell holder
 * gets an RTSP or MJPEG player controller and is subscribed to, or disposed from, the supplied
 * MainControllerObservable. The chosen cells-per-page value is saved to SharedPreferences.
 */
package com.belritix.ui.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritix.commonresourceslib.R;
import com.belritix.ui.camera.mjpeg.PlayerControllerMjpeg;
import com.belritix.ui.camera.rtsp.PlayerControllerRtsp;

import data.Session;

import java.util.List;

import model.camera.CameraDescriptor;

import veg.mediaplayer.sdk.MediaPlayer;

public class CameraPagerAdapter extends PagerAdapter implements OnItemCameraClickListener {
    //region Constants
    public static final String PARAMETERS = "PARAMETERS";
    public static final String ITEM_PER_PAGE = "ITEM_PER_PAGE";
    //endregion

    //region Members
    private final LayoutInflater inflater;
    private final MainControllerObservable mainController;
    private List<CameraDescriptor> cameras;
    /**
     * These defaults only matter until the constructor runs, which overwrites itemPerPage and,
     * given a positive size, the grid shape.
     */
    private int itemPerPage = 6;
    private int numColumns = 3;
    private int numRows = 2;
    /**
     * The container size stays 0 until claculMatrix receives positive dimensions, and getCount
     * reports no pages while it is 0.
     */
    private int containerWidthPx;
    private int containerHeightPx;
    private int itemWidthPx = 0;
    private int itemHeightPx = 0;
    private OnItemCameraClickListener onItemCameraClickListener;
    //endregion

    //region Listeners
    public void setOnItemCameraClickListener(OnItemCameraClickListener onItemCameraClickListener) {
        this.onItemCameraClickListener = onItemCameraClickListener;
    }

    @Override
    public void onItemCameraClick(CameraDescriptor camera) {
        // Forwards to the registered listener and drops the click if none is set.
        if (onItemCameraClickListener != null) {
            onItemCameraClickListener.onItemCameraClick(camera);
        }
    }
    //endregion

    //region Constructors
    public CameraPagerAdapter(Context context, MainControllerObservable mainController, List<CameraDescriptor> cameras, int itemPerPage, int containerHeightPx, int containerWidthPx) {
        this.inflater = LayoutInflater.from(context);
        this.mainController = mainController;
        this.cameras = cameras;
        this.itemPerPage = itemPerPage;
        // Pages built later read this size. If a 0 size is passed here, nothing is stored, so the
        // pager stays empty until refreshAdapter gets a real size.
        this.claculMatrix(containerHeightPx, containerWidthPx);
    }
    //endregion

    //region Setters

    public void refreshAdapter(final int containerHeightPx, final int containerWidthPx) {
        // Returning early on an unchanged size avoids rebuilding every page, since POSITION_NONE
        // makes notifyDataSetChanged recreate all of them.
        if (this.containerHeightPx == containerHeightPx && this.containerWidthPx == containerWidthPx) {
            return;
        }
        this.claculMatrix(containerHeightPx, containerWidthPx);
        this.notifyDataSetChanged();
    }

    public void setCameras(List<CameraDescriptor> cameras) {
        // List.equals compares the contents element by element, so an equal but distinct list does
        // not trigger a rebuild. A null current list always takes the new one.
        if (this.cameras != null && this.cameras.equals(cameras)) {
            return;
        }
        this.cameras = cameras;
        this.notifyDataSetChanged();
    }

    public List<CameraDescriptor> getCameras() {
        return cameras;
    }

    public void setItemPerPage(int itemPerPage) {
        if (this.itemPerPage == itemPerPage) {
            return;
        }
        this.itemPerPage = itemPerPage;
        // The grid and cell sizes are recomputed from the last stored container size before the
        // pages are rebuilt.
        this.claculMatrix(containerHeightPx, containerWidthPx);

        SharedPreferences.Editor editor = this.inflater.getContext().getSharedPreferences(PARAMETERS, Context.MODE_PRIVATE).edit();
        // The key joins the session uuid, the user key and ITEM_PER_PAGE, so each session and user
        // pair keeps its own layout. The dialog reads it back with this same key and a default of
        // 6.
        editor.putInt(Session.getInstance().getUuid() + Session.getInstance().getUserKey() + ITEM_PER_PAGE, itemPerPage);
        editor.apply();

        this.notifyDataSetChanged();
    }
    //endregion

    //region Getters
    public int getItemPerPage() {
        return itemPerPage;
    }
    //endregion

    //region Internal

    private void claculMatrix(final int containerHeightPx, final int containerWidthPx) {
        // Non-positive sizes or counts leave all stored values unchanged, so a call made before
        // layout has no effect.
        if (containerHeightPx <= 0 || containerWidthPx <= 0) {
            return;
        }
        if (itemPerPage <= 0) {
            return;
        }

        this.containerHeightPx = containerHeightPx;
        this.containerWidthPx = containerWidthPx;

        calculData();

        // The division is integer division, so any remainder is dropped before Math.floor. For
        // example, 1080x1600 in portrait with 6 per page gives a 2x3 grid and cells of 540x533.
        this.itemWidthPx = (int) Math.floor(containerWidthPx / numColumns);
        this.itemHeightPx = (int) Math.floor(containerHeightPx / numRows);
    }

    private void calculData() {
        // Only 1, 2 and 4 have their own shapes. Any other value, 6 included, uses a six-cell
        // grid: 3x2 in landscape and 2x3 in portrait.
        if (inflater.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (itemPerPage == 1) {
                numColumns = 1;
                numRows = 1;
            } else if (itemPerPage == 2) {
                numColumns = 2;
                numRows = 1;
            } else if (itemPerPage == 4) {
                numColumns = 2;
                numRows = 2;
            } else {
                numColumns = 3;
                numRows = 2;
            }
        } else {
            if (itemPerPage == 1) {
                numColumns = 1;
                numRows = 1;
            } else if (itemPerPage == 2) {
                numColumns = 1;
                numRows = 2;
            } else if (itemPerPage == 4) {
                numColumns = 2;
                numRows = 2;
            } else {
                numColumns = 2;
                numRows = 3;
            }
        }
    }
    //endregion

    //region PagerAdapter
    @Override
    public int getCount() {
        // Both width and item height must be known, because a page built before layout would have
        // cells of size 0.
        if (containerWidthPx == 0
                || itemHeightPx == 0
                || cameras == null
                || itemPerPage == 0) {
            return 0;
        }
        // Rounds up so that a partly filled last page still counts. For example, 7 cameras at 6
        // per page give ceil(7/6) = 2 pages.
        return (int) Math.ceil((float) cameras.size() / (float) itemPerPage);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView gv = (GridView) inflater.inflate(R.layout.layout_gridview_3cols, null);

        // Runs again here so the column count follows the current orientation. The cell pixel
        // sizes, however, stay as the last claculMatrix computed them.
        calculData();

        gv.setNumColumns(numColumns);
        final ImageAdapter adapter = new ImageAdapter(mainController, position, itemPerPage, itemWidthPx, itemHeightPx);
        // The listener is copied now, so pages already built keep whichever listener was set when
        // they were instantiated.
        adapter.setOnItemCameraClickListener(onItemCameraClickListener);
        gv.setAdapter(adapter);
        container.addView(gv, 0);

        return gv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the ViewPager destroy and re-instantiate all pages
        // after notifyDataSetChanged, which picks up new counts, sizes and cameras.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Parcelable saveState() {
        // Returns no saved state, so pages are always rebuilt from the current fields.
        return null;
    }
    //endregion

    //region ImageAdapter
    public class ImageAdapter extends BaseAdapter {
        /**
         * Holds this page's index; together with itemPerPage it maps a cell position to an index
         * in the outer cameras list.
         */
        private final int positionPager;
        /**
         * This is a snapshot of the per-page count taken when the page was built. The camera list
         * itself is always read from the outer adapter.
         */
        private int itemPerPage;
        private MainControllerObservable mainController;
        private OnItemCameraClickListener onItemCameraClickListener;
        private int itemWidthPx = 0;
        private int itemHeightPx = 0;

        public ImageAdapter(MainControllerObservable mainController, int positionPager, int itemPerPage, int itemWidthPx, int itemHeightPx) {
            this.mainController = mainController;
            this.positionPager = positionPager;
            this.itemPerPage = itemPerPage;
            this.itemWidthPx = itemWidthPx;
            this.itemHeightPx = itemHeightPx;
        }

        public void setOnItemCameraClickListener(OnItemCameraClickListener onItemCameraClickListener) {
            this.onItemCameraClickListener = onItemCameraClickListener;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final CameraDescriptor camera = getItem(position);
            // A camera with no key is identified by its id as text, and this identity decides
            // whether an existing holder and player can be reused.
            final String cameraKey = camera.getCameraKey() != null ? camera.getCameraKey() : String.valueOf(camera.getCameraId());

            View view = null;
            ViewHolderCameraItem holder = null;
            if (null == convertView) {
                view = convertView;
                ViewHolderCameraItem holderTemp;
                // With no convertView, the code tries the parent's existing child at the same
                // position. It reuses that child only if its holder belongs to the same camera on
                // the same page, which keeps a running player from being recreated.
                if (parent.getChildCount() > position) {
                    View viewTmp = parent.getChildAt(position);
                    if (viewTmp.getTag() instanceof ViewHolderCameraItem) {
                        holderTemp = (ViewHolderCameraItem) viewTmp.getTag();
                        if (cameraKey.equals(holderTemp.id)
                                && holderTemp.positionPager == positionPager) {
                            view = viewTmp;
                            holder = holderTemp;
                        }
                    }
                }
            } else {
                view = convertView;
                holder = (ViewHolderCameraItem) view.getTag();
            }
            // A new cell is inflated only when neither a convertView nor a matching existing child
            // supplied a holder.
            if (null == convertView && null == holder) {
                view = inflater.inflate(R.layout.camera_pager_item, parent, false);

                holder = new ViewHolderCameraItem();
                holder.id = cameraKey;
                holder.positionPager = positionPager;
                holder.vgItemContainer = (RelativeLayout) view.findViewById(R.id.vgItemContainer);
                holder.tvLabel = (TextView) view.findViewById(R.id.tvLabel);
                holder.vForeground = view.findViewById(R.id.vForeground);
                holder.media_player_container = (RelativeLayout) view.findViewById(R.id.inc_media_player_container);
                holder.media_player_player = (MediaPlayer) view.findViewById(R.id.inc_media_player_player);
                holder.media_player_surface = (SurfaceView) view.findViewById(R.id.inc_media_player_surface);
                holder.media_player_datetime = (TextView) view.findViewById(R.id.inc_media_player_datetime);
                holder.media_player_status = (TextView) view.findViewById(R.id.inc_media_player_status);

                // The surface is forced visible here because both controller types draw onto it.
                holder.media_player_surface.setVisibility(View.VISIBLE);

                view.setTag(holder);

                // Gives the cell the size computed from the grid so that rows and columns fill the
                // container.
                ViewGroup.LayoutParams lp = holder.vgItemContainer.getLayoutParams();
                lp.width = itemWidthPx;
                lp.height = itemHeightPx;
                view.setLayoutParams(lp);
            }

            // A player is kept only if the key, the position and an existing controller all match;
            // any mismatch rebinds the holder from scratch.
            if (cameraKey.equals(holder.id)
                    && holder.position == position
                    && holder.playerController != null) {
                // already bound to this camera: keep the running player
            } else {
                holder.position = position;
                holder.id = cameraKey;

                if (holder.playerController != null) {
                    // The old controller's holder is disposed first, so the observable no longer
                    // drives the previous camera before a new controller replaces it.
                    mainController.dispose(holder);
                }

                // Only this exact format string selects RTSP; a null or any other format falls
                // back to MJPEG.
                if (camera.getFormatCLSID() != null && camera.getFormatCLSID().equals("CLSID-CAMERA-FORMAT-RTSP")) {
                    holder.playerController = new PlayerControllerRtsp(inflater.getContext()
                            , camera
                            , holder.media_player_surface
                            , null
                            , holder.media_player_status
                            , null);
                }
                else {
                    holder.playerController = new PlayerControllerMjpeg(inflater.getContext(), null, null, null, holder.media_player_surface, holder.media_player_status, holder.media_player_datetime, false);
                    ((PlayerControllerMjpeg) holder.playerController).setDisplayMode(8);
                }

                holder.callExecuted = true;
                holder.failedCount = 0;

                // Subscribing also makes the observable dispose any other holder registered for
                // the same camera, position and page.
                mainController.subscribe(holder);
            }

            holder.tvLabel.setText(camera.getLabel());

            // The listener is set again on each bind so that a click reports the camera this cell
            // now shows.
            holder.vForeground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemCameraClickListener != null) {
                        onItemCameraClickListener.onItemCameraClick(camera);
                    }
                }
            });

            return view;
        }

        @Override
        public int getCount() {
            // For example, 7 cameras at 6 per page give page 0 six cells and page 1 seven minus
            // six, which is one cell.
            int itemLeft = cameras.size() - (positionPager * itemPerPage);
            return itemLeft >= itemPerPage ? itemPerPage : itemLeft;
        }

        @Override
        public CameraDescriptor getItem(int position) {
            int cameraIndex = (int) getItemId(position);
            return cameras.get(cameraIndex);
        }

        @Override
        public long getItemId(int position) {
            // Turns a cell position into a global list index; for example, cell 2 on page 1 at 6
            // per page is camera index 8.
            return position + (itemPerPage * positionPager);
        }
    }
    //endregion
}
