/*
 * Fragment that inflates the external payment layout and shows a product price in it.
 */
package com.bradador.pay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradador.R;

public class ExternalFragment extends Fragment {
	private TextView product_price;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pay_external, container, false);
		product_price = (TextView) view.findViewById(R.id.product_price);
		return view;
	}

	/**
	 * Works only after onCreateView has set product_price; 12.5f shows as "12.5元" through
	 * float-to-string concatenation.
	 */
	public void setPrice(float price) {
		product_price.setText(price + "元");
	}
}
