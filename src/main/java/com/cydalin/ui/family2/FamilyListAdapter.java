/*
 * Shows one mixed list of section titles, families to switch to, join applications and invitations
 * in a RecyclerView. getItemViewType picks the row kind from the item's class, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder casts the item to what that holder expects,
 * so the list may hold only String titles, FamilyInfo, FamilyApply and FamilyUserInvite. setItems
 * records, for each kind, the last position holding it, and the row at that position hides its
 * divider. Listeners set on the adapter are passed to the holders at bind time, and invitation
 * rows pass the user's choice through a bottom popup menu.
 */
package com.cydalin.ui.family2;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.url.UrlBuilder;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyApply;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.bean.FamilyUserInvite;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.usr.utils.BottomListPopupWindow;

import java.util.List;

public class FamilyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row view types; 0 is left for section titles and for any other item class.
     */
    private static final int FAMILY_SELECT = 0x01;
    private static final int FAMILY_APPLY = 0x02;
    private static final int FAMILY_INVITE = 0x03;

    private Context context;
    private List<Object> items;

    private FamilyApplyListener applyListener;
    private FamilySelectListener selectListener;
    private FamilyInviteListener inviteListener;
    /**
     * Read only at bind time; setShowCurrent does not refresh the list, so a change appears when
     * rows are next bound.
     */
    private boolean showCurrent;

    /**
     * Despite their names, these hold the last position of each row kind, not where a section
     * starts; all start at 0, and a kind missing from a new list keeps its earlier value.
     */
    private int selectSectionIndex = 0;
    private int applySectionIndex = 0;
    private int inviteSectionIndex = 0;

    public FamilyListAdapter(Context context) {
        this.context = context;
    }

    private void updateSectionIndexes() {
        if (items != null && items.size() > 0) {
            // Example: for [title, FamilyInfo, FamilyInfo, title, FamilyApply] the loop leaves
            // select at 2 and apply at 4, so the second family row and the only apply row draw no
            // divider.
            for (int i = 0; i < items.size(); i++) {
                int type = getItemViewType(i);
                if (FAMILY_SELECT == type) {
                    selectSectionIndex = i;
                } else if (FAMILY_APPLY == type) {
                    applySectionIndex = i;
                } else if (FAMILY_INVITE == type) {
                    inviteSectionIndex = i;
                }
            }
        }
    }

    public void setItems(List<Object> items) {
        // The list is kept by reference, not copied; later changes to it need another setItems or
        // a notify call.
        this.items = items;
        // The indexes are recomputed before notifyDataSetChanged so that the rebinds it causes see
        // the new values.
        updateSectionIndexes();
        notifyDataSetChanged();
    }

    public void setShowCurrent(boolean showCurrent) {
        this.showCurrent = showCurrent;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only 0 to 3, so the default branch is never reached.
        switch (viewType) {
            case FAMILY_SELECT:
                View selectView = inflateItem(R.layout.adapter_item_family_select_list, parent);
                return new FamilySelectViewHolder(selectView);
            case FAMILY_APPLY:
                View applyView = inflateItem(R.layout.adapter_item_family_apply, parent);
                return new FamilyApplyViewHolder(applyView);
            case FAMILY_INVITE:
                View inviteView = inflateItem(R.layout.adapter_item_family_invite, parent);
                return new FamilyInviteViewHolder(inviteView);
            // Type 0 covers anything that is not one of the three bean classes; onBindViewHolder
            // then casts it to String, so any other object throws ClassCastException.
            case 0:
                View sectionView = inflateItem(R.layout.adapter_item_family_section, parent);
                return new FamilySectionViewHolder(sectionView);
            default:
                return null;
        }
    }

    public void setApplyListener(FamilyApplyListener applyListener) {
        this.applyListener = applyListener;
    }

    public void setInviteListener(FamilyInviteListener inviteListener) {
        this.inviteListener = inviteListener;
    }

    public void setSelectListener(FamilySelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class; each cast assumes the item at this position still matches
        // the type the holder was created for.
        Object item = items.get(position);
        if (holder instanceof FamilySectionViewHolder) {
            FamilySectionViewHolder sectionVH = (FamilySectionViewHolder) holder;
            sectionVH.bindTitle((String) item);
        } else if (holder instanceof FamilySelectViewHolder) {
            FamilySelectViewHolder selectViewHolder = (FamilySelectViewHolder) holder;
            // showDivider is false only at the last position recorded for that kind.
            selectViewHolder.bind(context, (FamilyInfo) item,
                    showCurrent, selectSectionIndex != position, selectListener);
        } else if (holder instanceof FamilyApplyViewHolder) {
            FamilyApplyViewHolder applyViewHolder = (FamilyApplyViewHolder) holder;
            applyViewHolder.bind(context, (FamilyApply) item, applySectionIndex != position, applyListener);
        } else if (holder instanceof FamilyInviteViewHolder) {
            FamilyInviteViewHolder inviteViewHolder = (FamilyInviteViewHolder) holder;
            inviteViewHolder.bind(context, (FamilyUserInvite) item, inviteSectionIndex != position, inviteListener);
        }
    }

    private View inflateItem(int layout, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(layout, parent, false);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView never asks getItemViewType about a position
        // before setItems has run.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof FamilyInfo) {
            return FAMILY_SELECT;
        }
        if (item instanceof FamilyApply) {
            return FAMILY_APPLY;
        }
        if (item instanceof FamilyUserInvite) {
            return FAMILY_INVITE;
        }
        return 0;
    }

    private static class FamilySectionViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        private FamilySectionViewHolder(View itemView) {
            super(itemView);
            // The root view of the section layout must itself be a TextView for this cast to work.
            this.textView = (TextView) itemView;
        }

        private void bindTitle(String title) {
            textView.setText(title);
        }
    }

    private abstract static class FamilyBaseViewHolder extends RecyclerView.ViewHolder {
        public FamilyBaseViewHolder(View itemView) {
            super(itemView);
        }

        protected void loadImage(Context context,ImageView imageView, String url) {
            // Only non-empty paths are expanded into a full API URL; an empty or null value goes
            // to the loader unchanged, where the same family drawable serves as placeholder,
            // fallback and error image, clipped to the full radius.
            if (!TextUtils.isEmpty(url)) {
                url = UrlBuilder.buildApiUrl(true, url);
            }
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .placeholder(R.drawable.personal_fammage_family)
                    .fallback(R.drawable.personal_fammage_family)
                    .error(R.drawable.personal_fammage_family)
                    .radius(ResourceUtils.getDimen(R.dimen.public_radius_full))
                    .build();
            ImageLoader.load(context, url, imageView, imageOptions);
        }
    }

    /**
     * Called with the row's family when a family row is tapped.
     */
    public interface FamilySelectListener {
        void onFamilySelected(FamilyInfo family);
    }

    private static class FamilySelectViewHolder extends FamilyBaseViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private View dividerView;
        private TextView currentTag;
        private TextView roleView;

        private FamilySelectViewHolder(View itemView) {
            super(itemView);
            this.avatarView = (ImageView) itemView.findViewById(R.id.iv_family_select_icon);
            this.nameView = (TextView) itemView.findViewById(R.id.tv_family_select_name);
            this.currentTag = (TextView) itemView.findViewById(R.id.tv_cur_family);
            this.roleView = itemView.findViewById(R.id.tv_family_select_role);
            this.dividerView = itemView.findViewById(R.id.family_select_list_devider);
        }

        private void bind(Context context, FamilyInfo family,
                          boolean showCurrent, boolean showDivider,
                          FamilySelectListener selectListener) {
            // A null family skips the avatar, name, tag and role, but the divider and click
            // listener are still set, and a tap then reports null.
            if (family != null) {
                loadImage(context, this.avatarView, family.image);

                this.nameView.setText(family.getFamilyNameWithPhone());

                // The current-family label appears only when showCurrent is on and the id matches
                // the one in FamilyStorage; otherwise the tag shows a right arrow instead of text.
                if (family.id == FamilyStorage.getFamilyId() && showCurrent) {
                    this.currentTag.setText(ResourceUtils.getString(R.string.family_cur_hint));
                    this.currentTag.setCompoundDrawables(null, null, null, null);
                } else {
                    this.currentTag.setText(null);
                    Drawable drawable = context.getResources().getDrawable(R.drawable.select_arrow_right);
                    // setCompoundDrawables draws nothing unless bounds are set, so the arrow is
                    // first sized to its minimum width and height.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    this.currentTag.setCompoundDrawables(null, null, drawable, null);
                }

                bindRole(family.isFamilyHeader());
            }

            this.dividerView.setVisibility(showDivider ? View.VISIBLE : View.INVISIBLE);
            // The click listener is replaced on every bind, so a recycled row reports its new
            // family.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectListener != null) {
                        selectListener.onFamilySelected(family);
                    }
                }
            });
        }

        private void bindRole(boolean isHeader) {
            // Header rows get the parent icon and the main color; all other rows get the member
            // icon and the explanatory text color.
            if (isHeader) {
                roleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share_parent_n, 0, 0, 0);
                roleView.setTextColor(ResourceUtils.getColor(R.color.public_color_main));
                roleView.setText(R.string.family_selection_role_header);
            } else {
                roleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share_member_n, 0, 0, 0);
                roleView.setTextColor(ResourceUtils.getColor(R.color.public_color_text_explain));
                roleView.setText(R.string.family_selection_role_member);
            }
        }


    }

    /**
     * onApplyCancelled fires from the cancel button of a "new" application, and onApplyRejected
     * from the deny icon of a "reject" one.
     */
    public interface FamilyApplyListener {
        void onApplyCancelled(FamilyApply apply);
        void onApplyRejected(FamilyApply apply);
    }

    private static class FamilyApplyViewHolder extends FamilyBaseViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private Button cancelButton;
        private ImageView denyButton;
        private View dividerView;

        private FamilyApplyViewHolder(View itemView) {
            super(itemView);

            this.avatarView = (ImageView) itemView.findViewById(R.id.iv_family_apply_icon);
            this.nameView = (TextView) itemView.findViewById(R.id.tv_family_apply_name);
            this.cancelButton = itemView.findViewById(R.id.iv_family_apply_status_cancel);
            this.denyButton = (ImageView) itemView.findViewById(R.id.iv_family_apply_status_deny);
            this.dividerView = itemView.findViewById(R.id.family_apply_list_devider);
        }

        private void bind(Context context, FamilyApply apply, boolean showDivider, FamilyApplyListener listener) {
            if (apply != null) {
                loadImage(context, this.avatarView, apply.image);
                this.nameView.setText(apply.name);

                // "new" shows cancel and "reject" shows deny; any other status hides both buttons.
                if ("new".equals(apply.status)) {
                    // Each branch sets the visibility of both buttons because holders are
                    // recycled; without this a row would keep the previous item's buttons.
                    this.cancelButton.setVisibility(View.VISIBLE);
                    this.denyButton.setVisibility(View.GONE);
                    this.cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onApplyCancelled(apply);
                            }
                        }
                    });
                } else if ("reject".equals(apply.status)) {
                    this.cancelButton.setVisibility(View.GONE);
                    this.denyButton.setVisibility(View.VISIBLE);
                    this.denyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onApplyRejected(apply);
                            }
                        }
                    });
                } else {
                    this.cancelButton.setVisibility(View.GONE);
                    this.denyButton.setVisibility(View.GONE);
                }
            }

            this.dividerView.setVisibility(showDivider ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Called from FamilyInviteMenu: the first menu entry approves and the second rejects.
     */
    public interface FamilyInviteListener {
        void onInviteApproved(FamilyUserInvite invite);
        void onInviteRejected(FamilyUserInvite invite);
    }

    /**
     * Bottom popup for a single invitation; the entries come from the family_invite_list_menu
     * string array, and only their positions matter here.
     */
    public static class FamilyInviteMenu extends BottomListPopupWindow {
        private FamilyInviteListener listener;
        private FamilyUserInvite family;

        public FamilyInviteMenu(Activity activity, FamilyInviteListener listener, FamilyUserInvite family) {
            super(activity);
            this.listener = listener;
            this.family = family;
            initMenu();
        }

        private void initMenu() {
            String[] listData = this.mActivity.getResources().getStringArray(R.array.family_invite_list_menu);
            setData(listData);
            setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                   // Position 0 approves and position 1 rejects; any further entry does nothing,
                   // and the menu is dismissed after every tap.
                   switch (position) {
                       case 0:
                            onApprove();
                           break;
                       case 1:
                            onReject();
                            break;
                       default:
                           break;
                   }
                   FamilyInviteMenu.this.dismiss();
                }
            });
        }

        private void onApprove() {
            if (listener != null) {
                listener.onInviteApproved(this.family);
            }
        }

        private void onReject() {
            if (listener != null) {
                listener.onInviteRejected(this.family);
            }
        }
    }

    private static class FamilyInviteViewHolder extends FamilyBaseViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private View dividerView;

        /**
         * Cached popup, compared to the bound invite by reference, so an equal but distinct invite
         * object still gets a new menu.
         */
        private FamilyInviteMenu inviteMenu;

        private FamilyInviteViewHolder(View itemView) {
            super(itemView);

            this.avatarView = (ImageView) itemView.findViewById(R.id.iv_family_invite_icon);
            this.nameView = (TextView) itemView.findViewById(R.id.tv_family_invite_name);
            this.dividerView = itemView.findViewById(R.id.family_invite_list_devider);
        }

        private void bind(final Context context, final FamilyUserInvite invite,
                          boolean showDivider, final FamilyInviteListener listener) {
            if (invite != null) {
                loadImage(context, this.avatarView, invite.image);
                this.nameView.setText(invite.name);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu is built on this holder's first click for an invite and reused
                        // while the invite stays the same; context must be a BaseActivity or the
                        // cast throws.
                        if (inviteMenu == null || inviteMenu.family != invite) {
                            inviteMenu = new FamilyInviteMenu((BaseActivity)context, listener, invite);
                        }
                        inviteMenu.showAtBottom(v);
                    }
                });
            }

            this.dividerView.setVisibility(showDivider ? View.VISIBLE : View.INVISIBLE);
        }

    }
}
