/*
 * Lists trucks in a RecyclerView, each row showing its two plates and, below a tappable header, a
 * nested list of the truck's trips whose container height is set by hand. At bind time the row
 * takes on the truck's stored expanded flag through expandView or collapseView, which jump
 * straight to the final height. A header tap runs expandAndCollapseView for a 300 ms animation and
 * then flips the flag on the Camion, so the state lives in the model rather than in the reused
 * holder. All three height routines compute the same total from the trips and their clients.
 */
package pribeza.transportistas.view.adapters;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import pribeza.transportistas.R;
import pribeza.transportistas.model.entities.Camion;
import pribeza.transportistas.model.entities.Cliente;
import pribeza.transportistas.model.entities.Viaje;
import pribeza.transportistas.view.holders.ListaCamionViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ListaCamionAdapter extends RecyclerView.Adapter<ListaCamionViewHolder> {

	private Boolean isExpand = true;
	/**
	 * Start value of every expand animation; nothing in this class assigns it, so it stays 0 and
	 * expansions grow from a zero-height container.
	 */
	private int mOriginalHeight = 0;
    /**
     * Reassigned on every bind, so it only refers to the adapter of the row bound most recently;
     * each row's own list keeps its adapter through setAdapter.
     */
    ListaViajesCamionAdapter listaViajesCamionAdapter;
    int numClientes = 0;

    /**
     * Held by reference: changes to the caller's list are seen here, but the view only redraws
     * once the adapter is notified.
     */
    private List<Camion> listaCamiones;

    private Context context;

    public ListaCamionAdapter(Context context, List<Camion> listaCamiones) {
        this.context = context;
        this.listaCamiones = listaCamiones;
    }

    @Override
    public ListaCamionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_lista_viajes, parent, false);
        return new ListaCamionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ListaCamionViewHolder listaViajesViewHolder, int position) {
        final Camion camion = listaCamiones.get(position);
        final int numViajes = camion.getListaViajes().size();
        listaViajesViewHolder.tvMatriculaTractora.setText(camion.getMatriculaTractora());
        listaViajesViewHolder.tvMatriculaPlataforma.setText(camion.getMatriculaPlataforma());

        // A fresh trip adapter per bind, since the holder may still show another truck's trips
        // from an earlier bind.
        listaViajesCamionAdapter = new ListaViajesCamionAdapter(context, 1, camion.getListaViajes());
        listaViajesViewHolder.listViewViajesCamion.setAdapter(listaViajesCamionAdapter);
        
        // Restores the row to the truck's stored state with no animation; this is needed because a
        // recycled holder keeps the height and arrow of whatever row it showed last.
        if(camion.getExpanded())
            expandView(numViajes, camion.getListaViajes(), listaViajesViewHolder);
        else
            collapseView(numViajes, camion.getListaViajes(), listaViajesViewHolder);


        listaViajesViewHolder.layoutHeaderViajes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// The animation picks its direction from the container's current height, not from
				// the passed flag; the flag is flipped right after, so the next bind restores the
				// new state.
				expandAndCollapseView(numViajes, camion.getListaViajes(), listaViajesViewHolder, camion.getExpanded());
				camion.setExpanded(!camion.getExpanded());
            }
        });
    }

    @Override
    public int getItemCount() {
        return listaCamiones.size();
    }

    /**
     * Sets the trip container to its full height at once and shows the collapse arrow. Each trip
     * adds 69dp plus 60dp per client, and each unit is converted to pixels and truncated before
     * summing: trips with 3 and 1 clients at density 1.5 give 2 × 103 + 4 × 90 = 566px.
     */
    private void expandView(int numEls, ArrayList<Viaje> listaViajes, final ListaCamionViewHolder holder) {
		int expandSize = 0;

		Resources r = context.getResources();
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, r.getDisplayMetrics());
		int heightLayoutFijo = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 69, r.getDisplayMetrics());

		holder.vArrow.setImageDrawable(context.getResources().getDrawable(R.drawable.collapse_arrow));
		
		for(Viaje viaje: listaViajes) {
			expandSize += heightLayoutFijo;
			for(Cliente cliente: viaje.getListaClientes()) {
				expandSize += height;
			}
		}
		
		// declare animators
		ValueAnimator valueAnimator = ValueAnimator.ofInt(mOriginalHeight,
				0 + expandSize);

		// With a zero duration the animator finishes on its end value straight away, so the update
		// listener just writes the final height.
		valueAnimator.setDuration(0);
		valueAnimator.setInterpolator(new LinearInterpolator());
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {

						Integer value = (Integer) animation.getAnimatedValue();

						// Changing the layout params alone does not resize the view; requestLayout
						// makes the new height take effect.
						holder.layoutViajesCamionHide.getLayoutParams().height = value.intValue();
						holder.layoutViajesCamionHide.requestLayout();
					}
				});
		valueAnimator.start();
	}
	
	
	/**
	 * Mirror of expandView: shows the expand arrow and sets the container height to 0 at once; the
	 * summed size is only the start value of the zero-length animation.
	 */
	private void collapseView(int numEls, ArrayList<Viaje> listaViajes, final ListaCamionViewHolder holder) {
		int expandSize = 0;
		Resources r = context.getResources();
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, r.getDisplayMetrics());
		int heightLayoutFijo = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 69, r.getDisplayMetrics());
		holder.vArrow.setImageDrawable(context.getResources().getDrawable(R.drawable.expand_arrow));
		
		for(Viaje viaje: listaViajes) {
			expandSize += heightLayoutFijo;
			for(Cliente cliente: viaje.getListaClientes()) {
				expandSize += height;
			}
		}
		// declare animators
		ValueAnimator valueAnimator = ValueAnimator.ofInt(0+expandSize,0);

		valueAnimator.setDuration(0);
		valueAnimator.setInterpolator(new LinearInterpolator());
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {

				Integer value = (Integer) animation.getAnimatedValue();

				holder.layoutViajesCamionHide.getLayoutParams().height = value.intValue();
				holder.layoutViajesCamionHide.requestLayout();
			}
		});
		valueAnimator.start();
	}

	/**
	 * Animated toggle for header taps. If the container is shorter than mOriginalHeight plus one
	 * client row (60dp), it expands to the summed size; otherwise it marks the holder recyclable
	 * and shrinks to 0. A truck whose total is under 60dp, such as one with no trips, takes the
	 * expand branch on every tap while the stored flag still flips.
	 */
	private void expandAndCollapseView(int numEls, ArrayList<Viaje> listaViajes, final ListaCamionViewHolder holder, boolean expanded) {
		int expandSize = 0;
		
		Resources r = context.getResources();
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, r.getDisplayMetrics());
		int heightLayoutFijo = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 69, r.getDisplayMetrics());

        ValueAnimator valueAnimator;
		if (holder.layoutViajesCamionHide.getHeight() < (mOriginalHeight + height)) {
			holder.vArrow.setImageDrawable(context.getResources().getDrawable(R.drawable.collapse_arrow));
			for(Viaje viaje: listaViajes) {
				expandSize += heightLayoutFijo;
				for(Cliente cliente: viaje.getListaClientes()) {
					expandSize += height;
				}
			}
			valueAnimator = ValueAnimator.ofInt(mOriginalHeight, expandSize);
		} else {
			// Lets RecyclerView reuse this holder again once it is being collapsed.
			holder.setIsRecyclable(true);
			holder.vArrow.setImageDrawable(context.getResources().getDrawable(R.drawable.expand_arrow));
			for(Viaje viaje: listaViajes) {
				expandSize += heightLayoutFijo;
				for(Cliente cliente: viaje.getListaClientes()) {
					expandSize += height;
				}
			}
			valueAnimator = ValueAnimator.ofInt(expandSize, 0);
		}
		// 300 ms with a linear interpolator; each frame writes the interpolated height and
		// requests a layout pass.
		valueAnimator.setDuration(300);
		valueAnimator.setInterpolator(new LinearInterpolator());
		valueAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {

						Integer value = (Integer) animation.getAnimatedValue();
						holder.layoutViajesCamionHide.getLayoutParams().height = value.intValue();
						holder.layoutViajesCamionHide.requestLayout();

					}
				});
		valueAnimator.start();
	}

    /**
     * Only swaps the reference; it does not notify the RecyclerView itself.
     */
    public void setCamiones(List<Camion> listaCamiones) {
        this.listaCamiones = listaCamiones;
    }
}
