/*
 * Binds a list of DeliverySKU items to list rows that show product name, billed quantity and MRP,
 * accept a return quantity and, when that quantity is positive, a reason chosen in a MySpinner.
 * getView reuses each row's ViewHolder through the view tag, and on every bind it attaches fresh
 * listeners that write edits back into the bound DeliverySKU. Reasons come from static lists and
 * flags on DeliverySKUListActivity. When the adapter's context is that activity, edits call back
 * to its setOutcomes and setMainResonEntry.
 */
package com.obbevo.impact.huluser.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.agenthub.network.PaymentType;
import com.dev.agenthub.ui.DeliverySKUListActivity;
import com.obbevo.impact.huluser.R;
import com.obbevo.impact.huluser.dataobjects.DeliverySKU;
import com.obbevo.impact.huluser.listeners.MySpinner;

import java.util.ArrayList;
import java.util.List;

public class DeliverySKUAdapter extends BaseAdapter
{
    private String[] vals2 = {"check","paid","cash","shop closed"};
    private Context mContext;
    List<String> partretList1;
    ArrayList<PaymentType> paymentlist1;
    ArrayList<PaymentType> masterList2;
    List<DeliverySKU> arrText;

    public DeliverySKUAdapter(List<DeliverySKU> values,Context context)
    {
        mContext= context;
        arrText=values;
    }

    @Override
    public int getCount()
    {
        // A null list counts as empty, so the list shows no rows.
        if(arrText!=null && arrText.size()!=0)
            return  arrText .size();
        else
            return 0;
    }
    @Override
    public Object getItem(int i)
    {
        return arrText.get(i);
    }
    @Override
    public long getItemId(int i)
    {
        // Item ids are the positions themselves.
        return i;
    }
    @Override
    public View getView(final int position, View view, ViewGroup viewgroup)
    {
        View v;
        final ViewHolder holder;
        // A new row inflates the layout and caches its child views in a ViewHolder stored as the
        // view's tag, and a recycled row reads that holder back in the else branch.
        if(view==null)
        {
            holder=new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(viewgroup.getContext());
            v=inflater.inflate(R.layout.deliveryskulistitem,viewgroup,false);
            holder.tv_skuname=v.findViewById(R.id.tv_skuname);
            holder.tv_qnty=v.findViewById(R.id.tv_skuqnty);
            holder.et_return=v.findViewById(R.id.et_skureturn);
            holder.tv_mrpcolumn=v.findViewById(R.id.tv_mrp);
            holder.spinReasonEntry =v.findViewById(R.id.resonEntrySpinner);
            // Typefaces are loaded from assets only when a row is first inflated, and recycled
            // rows keep the ones already set.
            Typeface medium=Typeface.createFromAsset(v.getContext().getAssets(),"fonts/Montserrat-Bold.otf");
            Typeface lightTypeface=Typeface.createFromAsset(v.getContext().getAssets(),"fonts/Montserrat-Light.otf");
            Typeface normal=Typeface.createFromAsset(v.getContext().getAssets(),"fonts/Montserrat-Medium.ttf");
            Typeface regular=Typeface.createFromAsset(v.getContext().getAssets(),"fonts/Montserrat-Regular.otf");
            Typeface bold=Typeface.createFromAsset(v.getContext().getAssets(),"fonts/Montserrat-SemiBold.otf");
            holder.tv_skuname.setTypeface(regular);
            holder.tv_mrpcolumn.setTypeface(lightTypeface);
            holder.tv_qnty.setTypeface(lightTypeface);
            holder.et_return.setTypeface(lightTypeface);
            v.setTag(holder);
        }
        else
        {
            v=view;
            holder=(ViewHolder)v.getTag();
        }

       // ref is updated on every bind because the text watcher reads it, so a recycled row writes
       // to the item it now shows.
       holder.ref=position;
        // Selecting reason pos copies the outcome id and name at that index of
        // DeliverySKUListActivity.paymentlist into this row's item, so pos must be a valid index
        // there. setMainResonEntry runs only when setInnerSpinnerFlag is 0 and the listener's
        // boolean argument is true.
        holder.spinReasonEntry.setCustomOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l, boolean b) {
                System.out.println("dddddddddddddddddd  oIten Selected");
                arrText.get(position).setOutcomeId(DeliverySKUListActivity.paymentlist.get(pos).getOutcomeId());
                arrText.get(position).setOutcomeName(DeliverySKUListActivity.paymentlist.get(pos).getOutcomeName());
                if(DeliverySKUListActivity.setInnerSpinnerFlag==0 && b)
                {
                    if (mContext instanceof DeliverySKUListActivity) {
                        ((DeliverySKUListActivity) mContext).setMainResonEntry();
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        holder.tv_skuname.setText(arrText.get(position).getProduct_name());
        holder.tv_qnty.setText("Bill Qty : "+arrText.get(position).getNet_sales_qty());
        holder.tv_mrpcolumn.setText("MRP : "+arrText.get(position).getMrp());
        // A recycled row still holds the watcher of its last binding: drop it before adding this one.
        holder.et_return.removeTextChangedListener(holder.returnWatcher);
        // The watcher is kept in the holder so that the removal just above can find it on the next
        // bind.
        holder.et_return.addTextChangedListener(holder.returnWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This is read before the new value is stored, so the zero branch can tell a real
                // change, such as 2 to 0, from entering 0 again.
                int previousReturnValue = arrText.get(holder.ref).getReturn_value();
                String value;
                int value1=0,value2;
                value=s.toString();
                // Empty or non-numeric text leaves value1 at 0, so clearing the field acts like
                // entering 0.
                try{
                    value1=Integer.parseInt(value);
                }
                catch (Exception e){

                }
                double qty;
                value=arrText.get(holder.ref).getNet_sales_qty();
                // A billed quantity that cannot be parsed becomes 0, so any positive return is
                // then rejected.
                try {
                    qty = Double.parseDouble(value);
                }catch (Exception e){
                    qty=0;
                }
                // For example, with a billed quantity of "5", typing 7 resets the entry to 0. The
                // watcher is detached around setText("0") so the reset does not re-enter this
                // method, and the early return skips the store below.
                if(value1>qty){
                    // a return larger than the billed quantity is reset to 0, and the amounts with it
                    arrText.get(holder.ref).setReturn_value(0);
                    holder.et_return.removeTextChangedListener(this);
                    holder.et_return.setText("0");
                    holder.et_return.addTextChangedListener(this);
                    holder.et_return.setSelection(holder.et_return.getText().length());
                    holder.spinReasonEntry.setVisibility(View.GONE);
                    holder.spinReasonEntry.setSelection(0);
                    //update outcome
                    arrText.get(holder.ref).setOutcomeId(0);
                    arrText.get(holder.ref).setOutcomeName(null);
                    if(mContext instanceof DeliverySKUListActivity){
                        ((DeliverySKUListActivity) mContext).setOutcomes();
                    }
                    return;
                }if(value1==0){
                    holder.spinReasonEntry.setVisibility(View.GONE);
                    holder.spinReasonEntry.setSelection(0);
                    holder.et_return.setSelection(holder.et_return.getText().length());
                    //update outcome
                    arrText.get(holder.ref).setOutcomeId(0);
                    arrText.get(holder.ref).setOutcomeName(null);
                    if(value1!=previousReturnValue  && mContext instanceof DeliverySKUListActivity){
                        ((DeliverySKUListActivity) mContext).setMainResonEntry();
                    }
                }
                // For example, typing 3 against a billed quantity of "5" shows the reason spinner,
                // stores 3 and then refreshes the outcomes.
                if(value1>0){
                    holder.spinReasonEntry.setVisibility(View.VISIBLE);
                    holder.et_return.setSelection(holder.et_return.getText().length());
                }
                arrText.get(holder.ref).setReturn_value(value1);
                if(mContext instanceof DeliverySKUListActivity){
                    ((DeliverySKUListActivity) mContext).setOutcomes();
                }
            }
         });
        // This runs after the watcher is attached, so binding itself fires afterTextChanged with
        // the stored value. That sets the spinner's visibility for this row and calls setOutcomes.
        holder.et_return.setText(String.valueOf(arrText.get(position).getReturn_value()));
        // The reason adapter is rebuilt only when updateSKUReasonSpinnerFlag is 1. getPosition
        // returns -1 when the outcome name is not among vals, for instance after the name was
        // cleared to null.
        if(DeliverySKUListActivity.updateSKUReasonSpinnerFlag==1) {

            String []vals=DeliverySKUListActivity.getVals();
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.spinner_skus_item, vals);
            holder.spinReasonEntry.setAdapter(adapter);
            System.out.println("Del sku adapter spinner length --> "+vals.length);
            holder.spinReasonEntry.programmaticallySetPosition(adapter.getPosition(arrText.get(holder.ref).getOutcomeName()),false);
        }
        
        return v;
    }

    /**
     * Per-row cache of child views plus ref, the position last bound, and returnWatcher, the
     * watcher to detach when the row is recycled.
     */
    private class ViewHolder
    {
        int ref;
        TextView tv_skuname,tv_qnty,tv_mrpcolumn,tv_skucode;
        EditText et_return;
        TextWatcher returnWatcher;
        LinearLayout resonEntrySku_ll;
        MySpinner spinReasonEntry;
    }
}
