/*
 * Lists availabilities grouped by date, each row showing the date, its weekday and a nested
 * RecyclerView with that date's entries, which expands and collapses by having its height set by
 * hand. Every bind builds a fresh layout manager and sublist adapter and snaps the nested list to
 * the group's stored expanded flag. A tap on the row animates the change over 300 ms and flips the
 * flag on the DisponibilidadPorFechas. Holders are made non-recyclable on bind and become
 * recyclable again only when a tap collapses them.
 */
package pribeza.transportistas.view.adapters;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import pribeza.transportistas.R;
import pribeza.transportistas.model.entities.DisponibilidadPorFechas;
import pribeza.transportistas.utils.DateUtils;
import pribeza.transportistas.utils.android.DividerItemDecoration;
import pribeza.transportistas.view.holders.ListaDisponibilidadesViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

public class ListaDisponibilidadesAdapter extends RecyclerView.Adapter<ListaDisponibilidadesViewHolder> {

	/**
	 * Start value for expand animations; it is never assigned here, so expansions grow from 0.
	 */
	private int mOriginalHeight = 0;
	private boolean mIsViewExpanded = false;

	private final Context context;
	/**
	 * Held by reference; setDispsAgrupadas swaps it without notifying the RecyclerView.
	 */
	private List<DisponibilidadPorFechas> dispsAgrupadas;


	public ListaDisponibilidadesAdapter(Context context, List<DisponibilidadPorFechas> dispsAgrupadas) {
		this.context = context;
		this.dispsAgrupadas = dispsAgrupadas;
	}

	@Override
	public ListaDisponibilidadesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_lista_disponibilidades, parent, false);
		ListaDisponibilidadesViewHolder holder = new ListaDisponibilidadesViewHolder(v);
		// set up divider item decoration between list elements, once per holder: a holder is
		// bound again after a collapse makes it recyclable
		holder.vRecyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
		return holder;
	}

	@Override
	public void onBindViewHolder(final ListaDisponibilidadesViewHolder holder, final int position) {
		final DisponibilidadPorFechas disp = dispsAgrupadas.get(position);
		final int numEls = disp.getDisponibilidades().size();

		// Stops RecyclerView from reusing this holder while it may be expanded; a tap that
		// collapses it makes it recyclable again.
		holder.setIsRecyclable(false);

		if(disp.getFecha() != null) {
			// getFecha holds epoch milliseconds as text, and only the weekday lookup below sits
			// inside the try. When the date is null, both text views keep what they showed before.
			Date dateAsDate = new Date(Long.parseLong(disp.getFecha()));
			String dateAsText = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(dateAsDate);
			holder.tvFecha.setText(dateAsText);
			try {
				// Joda's getDayOfWeek gives the ISO day number, 1 for Monday to 7 for Sunday, and
				// DateUtils.getWeekDay's result becomes the weekday text.
				String diaSemanaStr = DateUtils.getWeekDay((new DateTime(dateAsDate)).getDayOfWeek());
				holder.tvDiaSemana.setText(diaSemanaStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// improve performance if you know that changes in content do not change the layout size of the RecyclerView
		holder.vRecyclerView.setHasFixedSize(true);
		// use a linear layout manager
		holder.vLayoutManager = new LinearLayoutManager(context);
		holder.vRecyclerView.setLayoutManager(holder.vLayoutManager);
		// specify an adapter
		holder.vAdapter = new ListaDisponibilidadesSublistAdapter(context, dispsAgrupadas.get(position).getDisponibilidades());
		holder.vRecyclerView.setAdapter(holder.vAdapter);
		// Snaps the nested list to the stored state with no animation, since the holder may still
		// carry the height and arrow from a previous bind.
		if(disp.isExpanded())
			expandView(numEls, holder);
		else
			collapseView(numEls, holder);
		holder.layoutMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The direction comes from the stored flag, which is flipped afterwards, so quick
				// taps alternate even while an animation runs.
				expandAndCollapseView(numEls, holder, disp.isExpanded());
				disp.setExpanded(!disp.isExpanded());
			}
		});
	}

	/**
	 * Sets the nested list to 80dp per entry at once. The dp value is converted and truncated
	 * once, then added per entry: 3 entries at density 2.0 give 3 × 160 = 480px. A zero duration
	 * makes the animator finish on that value straight away.
	 */
	private void expandView(int numEls, final ListaDisponibilidadesViewHolder holder) {
		int expandSize = 0;
		Resources r = context.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, r.getDisplayMetrics());
		int height = (int) px;

		holder.vArrow.setImageDrawable(context.getResources().getDrawable(R.drawable.collapse_arrow));

		for(int i = 0; i < numEls; i++){
			expandSize += height;
		}
		// declare animators
		ValueAnimator valueAnimator = ValueAnimator.ofInt(mOriginalHeight,
				0 + expandSize);

		valueAnimator.setDuration(0);
		valueAnimator.setInterpolator(new LinearInterpolator());
		valueAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {

						Integer value = (Integer) animation.getAnimatedValue();

						// The changed layout params only take effect after requestLayout.
						holder.vRecyclerView.getLayoutParams().height = value
								.intValue();
						holder.vRecyclerView.requestLayout();
					}
				});
		valueAnimator.start();
	}

	/**
	 * Shows the expand arrow and sets the nested list height to 0 at once; the summed size is only
	 * the start value.
	 */
	private void collapseView(int numEls, final ListaDisponibilidadesViewHolder holder) {
		int expandSize = 0;
		Resources r = context.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, r.getDisplayMetrics());
		int height = (int) px;
		holder.vArrow.setImageDrawable(context.getResources().getDrawable(R.drawable.expand_arrow));

		for (int i = 0; i < numEls; i++) {
			expandSize += height;
		}
		// declare animators
		ValueAnimator valueAnimator = ValueAnimator.ofInt(0+expandSize,0);

		valueAnimator.setDuration(0);
		valueAnimator.setInterpolator(new LinearInterpolator());
		valueAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {

						Integer value = (Integer) animation.getAnimatedValue();

						holder.vRecyclerView.getLayoutParams().height = value
								.intValue();
						holder.vRecyclerView.requestLayout();
					}
				});
		valueAnimator.start();
	}

	/**
	 * The passed flag is the state before the tap. False expands from mOriginalHeight to numEls ×
	 * 80dp; true marks the holder recyclable and shrinks the list to 0. Both directions take 300
	 * ms.
	 */
	private void expandAndCollapseView(int numEls, final ListaDisponibilidadesViewHolder holder, boolean expanded) {
		int expandSize = 0;
		Resources r = context.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, r.getDisplayMetrics());
		int height = (int) px;

		ValueAnimator valueAnimator;
		if (!expanded) {
			holder.vArrow.setImageDrawable(context.getResources().getDrawable(R.drawable.collapse_arrow));
			for (int i = 0; i < numEls; i++) {
				expandSize += height;
			}
			valueAnimator = ValueAnimator.ofInt(mOriginalHeight, expandSize);
		} else {
			holder.setIsRecyclable(true);
			holder.vArrow.setImageDrawable(context.getResources().getDrawable(R.drawable.expand_arrow));
			for (int i = 0; i < numEls; i++) {
				expandSize += height;
			}
			valueAnimator = ValueAnimator.ofInt(expandSize, 0);
		}
		valueAnimator.setDuration(300);
		valueAnimator.setInterpolator(new LinearInterpolator());
		valueAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {

						Integer value = (Integer) animation.getAnimatedValue();
						holder.vRecyclerView.getLayoutParams().height = value.intValue();
						holder.vRecyclerView.requestLayout();
					}
				});
		valueAnimator.start();
	}

	@Override
	public int getItemCount() {
		return dispsAgrupadas.size();
	}

	/**
	 * Replaces the list reference only; getItemCount follows the new list, but nothing here tells
	 * the RecyclerView to redraw.
	 */
	public void setDispsAgrupadas(List<DisponibilidadPorFechas> dispsAgrupadas) {
		this.dispsAgrupadas = dispsAgrupadas;
	}
}
