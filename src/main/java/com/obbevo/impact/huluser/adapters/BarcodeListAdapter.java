package com.obbevo.impact.huluser.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dev.agenthub.listeners.ClickListener;
import com.obbevo.impact.huluser.R;
import com.obbevo.impact.huluser.dataobjects.SkuProductObject;

import java.util.ArrayList;

/**
 * One row per SKU product: its name, a Scan button, and the scanned barcode once btnFlag is 1.
 * The button hands its position and the whole list to the ClickListener. A null list shows no rows.
 */
public class BarcodeListAdapter extends RecyclerView.Adapter<BarcodeListAdapter.ViewHolder> {

    private ArrayList<SkuProductObject> skuProducts;
    private ClickListener clickListener;

    /**
     * The context and activity are not needed: rows are inflated with the parent's context.
     */
    public BarcodeListAdapter(Context context, ArrayList<SkuProductObject> skuProducts, ClickListener clickListener, Activity activity) {
        this.skuProducts = skuProducts;
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context carries the activity theme, which the Button needs.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.barcode_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        SkuProductObject product = skuProducts.get(position);
        holder.skuName.setText(product.getSkuname());
        if (product.getBtnFlag() == 1) {
            holder.barcode.setText(product.getBarcode());
            holder.barcode.setVisibility(View.VISIBLE);
        } else {
            holder.barcode.setVisibility(View.GONE);
        }
        holder.scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(holder.getAdapterPosition(), skuProducts);
            }
        });
    }

    @Override
    public int getItemCount() {
        return skuProducts == null ? 0 : skuProducts.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView skuName;
        Button scan;
        TextView barcode;

        ViewHolder(View itemView) {
            super(itemView);
            skuName = (TextView) itemView.findViewById(R.id.tv_sku_name);
            scan = (Button) itemView.findViewById(R.id.btn_scan);
            barcode = (TextView) itemView.findViewById(R.id.tv_sku_barcode);
        }
    }
}
