/*
 * Turns a list of requests into RecyclerView rows ordered by RequestComparator and mixed with
 * header items carrying status titles. createSessionItemList sorts the held request list in place,
 * then flattens it into sessionsItems, leaving out requests whose status type is 7;
 * getItemViewType, getItemCount and onBindViewHolder all read this flattened list, not requests.
 * updateSessions and cancelSession rebuild it and call notifyDataSetChanged, so any change to the
 * requests must go through them to keep adapter positions in step. A tap on a request row passes
 * that request to the listener given at construction.
 */
package com.velvotia.vertical.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.RequestComparator;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.vertical.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SessionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private List<Request> requests;
    private List<SessionsItem> sessionsItems;
    private OnSessionClickedListener onSessionClickedListener;
    /**
     * ROW_TYPE and HEADER_TYPE are the two view types returned by getItemViewType and tested in
     * onCreateViewHolder.
     */
    private static final int ROW_TYPE =0;
    private static final int HEADER_TYPE =1;

    /**
     * The request list is held by reference and sorted in place, so the caller's list is reordered
     * too; the listener is invoked without a null check on each row tap.
     */
    public SessionsAdapter(List<Request> requests, OnSessionClickedListener onSessionClickedListener,Context con ) {
        this.requests = requests;
        this.onSessionClickedListener = onSessionClickedListener;
        this.context = con;
        createSessionItemList(requests);
    }

    // Builds the list of rows, inserting a header before each group of requests with the same status
    // and leaving out requests with status type 7
    private void createSessionItemList(final List<Request> requests){
        // organizeRequests sorts the field, not the parameter; every caller passes the field or sets
        // it to the same list first, so the loop below sees sorted order. Sorting first keeps equal statuses
        // adjacent so each run gets one header.
        organizeRequests();
        // A new list each call, so rows from a previous build never survive.
        sessionsItems=new ArrayList<>();
        sessionsItems.clear();
        // The leading header is skipped when the first sorted request has status type 7, the value
        // cancelSession assigns.
        if(requests.size()>0){
            if(requests.get(0).getStatusType()!=7)
                sessionsItems.add(createHeaderItem(requests.get(0).getStatusTitle()));
        }
        for (int i = 0; i < (requests).size(); i++) {
            final Request request = requests.get(i);
            if(request.getStatusType()==7)
                continue;
            // Each request item captures its own final request, so getRequest returns it
            // regardless of later changes to the list order.
            sessionsItems.add(new SessionsItem() {
                @Override
                public boolean isRequest() {
                    return !isHeader();
                }

                @Override
                public Request getRequest() {
                    return request;
                }

                @Override
                public String getHeader() {
                    return null;
                }

                @Override
                public boolean isHeader() {
                    return false;
                }
            });

            // A header for the following status is added only when the next request differs per
            // isSameStatus(..., true) and is not type 7; e.g. sorted statuses A, A, B give header
            // A, request, request, header B, request.
            if(i+1<requests.size() && !request.isSameStatus(requests.get(i+1),true) &&requests.get(i+1).getStatusType()!=7){
                sessionsItems.add(createHeaderItem(requests.get(i+1).getStatusTitle()));
            }
        }
    }

    private int getNextRequestValue(int position){
        int result =position;
        return result;
    }

    /**
     * Header items return null from getRequest, so code must check isRequest before reading the
     * request.
     */
    private SessionsItem createHeaderItem(final String header) {
        return new SessionsItem() {
            @Override
            public boolean isRequest() {
                return !isHeader();
            }

            @Override
            public String getHeader() {
                return header;
            }

            @Override
            public Request getRequest() {
                return null;
            }

            @Override
            public boolean isHeader() {
                return true;
            }
        };
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View v;
        if(viewType== ROW_TYPE){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.session_row, parent, false);
            return new ViewHolder(v);
        }
        else {
            // Header rows share the ViewHolder class, but binding casts itemView itself to
            // TextView, so the session_header layout's root must be a TextView.
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.session_header, parent, false);
            return new ViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewholder, int position) {
        final SessionsItem item = sessionsItems.get(position);


        if(item.isRequest()) {
            final Request request = item.getRequest();
            final ViewHolder holder = (ViewHolder) viewholder;
            int color = request.getStatusColor(viewholder.itemView.getResources());
            // The drawable is copied and mutated so the color filter tints only this row, not the
            // shared ic_circle state used by other rows.
            Drawable d = viewholder.itemView.getResources().getDrawable(R.drawable.ic_circle)
                    .getConstantState().newDrawable().mutate();
            d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            holder.statusIndicator.setBackgroundDrawable(d);
            holder.jobPosition.setText(request.getJobPosition());
            holder.date.setText(request.getRequestDateString());
            holder.time.setText(request.getRequestTime());
            // A when type of 2 selects the ic_now image and any other value ic_scheduled; the
            // image sits over the tinted circle background.
            if(request.getWhenType() == 2) {
                holder.statusIndicator.setImageResource(R.drawable.ic_now);
            } else {
                holder.statusIndicator.setImageResource(R.drawable.ic_scheduled);
            }

            // The not-reviewed marker is visible only for a requester viewing a status type 5
            // request that isRequesterComplete reports false; every other path sets INVISIBLE
            // explicitly because a recycled holder keeps the previous row's visibility.
            if(UserAuth.isRequester(DataManager.getContext()))
            {
                if(request.getStatusType()==5)
                {
                    if(!request.isRequesterComplete())
                    {
                        holder.ivNotReviewed.setVisibility(View.VISIBLE);
                    }
                    else
                        holder.ivNotReviewed.setVisibility(View.INVISIBLE);

                }
                else

                    holder.ivNotReviewed.setVisibility(View.INVISIBLE);


            }
            else
                holder.ivNotReviewed.setVisibility(View.INVISIBLE);

            // For user types 3 and 5 the text set above is replaced by the provider's first name,
            // five spaces and the job position, e.g. first name X and position Y give "X     Y"; a
            // null or empty name leaves just Y.
            if(UserAuth.getUserType(DataManager.getContext()) == 3 || UserAuth.getUserType(DataManager.getContext()) == 5) {

                String title = "" ;

                if(request.getServiceProviderFirstName() != null && !request.getServiceProviderFirstName().isEmpty())
                {
                    title = title + request.getServiceProviderFirstName();
                    title = title + "     ";
                }


                title = title + request.getJobPosition();

                holder.jobPosition.setText(title);
            }


            holder.itemView.setClickable(true);
            // The listener is reset on every bind so a recycled row reports the request it now
            // shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSessionClickedListener.onSessionClicked(request);
                }
            });
        } else {
            TextView tvHeader=(TextView) viewholder.itemView;
            tvHeader.setText(item.getHeader());
        }
    }

    /**
     * Replaces the held list, sorts it in place and rebuilds the rows before redrawing.
     */
    public void updateSessions(List<Request> newSessions) {
        requests = newSessions;
        createSessionItemList(newSessions);
        notifyDataSetChanged();

    }

    /**
     * Marks the first request with a matching id as status type 7 instead of removing it, so it
     * stays in requests but drops out of the rebuilt rows; an unknown id changes nothing yet still
     * rebuilds and redraws.
     */
    public void cancelSession(int requestId) {
        for (int i = 0; i < requests.size(); i++) {
            if(requests.get(i).getRequestId()==requestId){
                requests.get(i).setStatusType(7);
                break;
            }
        }
        createSessionItemList(requests);
        notifyDataSetChanged();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView jobPosition;
        TextView date;
        TextView time;
        ImageView statusIndicator;
        ImageView ivNotReviewed;

        public ViewHolder(View itemView) {
            super(itemView);
            jobPosition = (TextView) itemView.findViewById(R.id.session_language);
            date = (TextView) itemView.findViewById(R.id.session_date);
            time = (TextView) itemView.findViewById(R.id.session_time);
            statusIndicator = (ImageView) itemView.findViewById(R.id.session_status_icon);
            ivNotReviewed=(ImageView)itemView.findViewById(R.id.iv_not_reviewed);
        }
    }

    public interface OnSessionClickedListener {
        void onSessionClicked(Request request);
    }

    private void organizeRequests() {
        Collections.sort(requests, new RequestComparator());
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with onCreateViewHolder and onBindViewHolder, which treat only request rows
        // as full ViewHolder rows.
        return  sessionsItems.get(position).isRequest()?ROW_TYPE:HEADER_TYPE;
    }

    @Override
    public int getItemCount() {
        return sessionsItems.size();
    }

    /**
     * Every implementation here is either a request item, with a null header, or a header item,
     * with a null request.
     */
    private interface SessionsItem{
        boolean isRequest();
        String getHeader();
        Request getRequest();
        boolean isHeader();
    }
}
