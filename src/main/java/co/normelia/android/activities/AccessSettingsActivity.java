package co.normelia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.normelia.android.NormeLiaApplication;
import co.normelia.android.R;
import co.normelia.android.adapters.AccessAdapter;
import co.normelia.android.models.AccessHeaderItem;
import co.normelia.android.models.Mobile;
import co.normelia.android.models.Tenant;
import co.normelia.android.pojos.ResponseTenants;
import co.normelia.android.utils.ExtensionsKt;
import co.normelia.android.utils.NetworkUtilsKt;

import com.brandongogetap.stickyheaders.StickyLayoutManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The Access tab: lists who has access to the selected gate, admins (owner included) first, then
 * guests, and opens AccessActivity to edit one of them or to add a new guest.
 */
public class AccessSettingsActivity extends NavActivity
{
	/**
	 * The list is one page of the server's tenants, asked large enough to hold a gate's tenants.
	 */
	private static final int TENANTS_PER_PAGE = 100;

	private ArrayList<Object> accessItems;
	private AccessAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_access_settings);

		accessItems = new ArrayList<>();
		adapter = new AccessAdapter(this, accessItems);
		adapter.setOnAccessClickListener(this::openAccess);

		RecyclerView accessRecyclerView = findViewById(R.id.accessRecyclerView);
		accessRecyclerView.setLayoutManager(new StickyLayoutManager(this, adapter));
		accessRecyclerView.setAdapter(adapter);

		// A new guest has no id and an empty Mobile, so AccessActivity shows the "new access"
		// layout with the contact picker.
		findViewById(R.id.addAccessButton).setOnClickListener(view ->
		{
			Tenant tenant = new Tenant();
			tenant.setRole("guest");
			tenant.setMobile(new Mobile());
			openAccess(tenant);
		});
	}

	@Override
	protected void load()
	{
		// Marks the Access tab as selected; NavActivity only resets icons to unselected.
		accessNavImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.access_selected));

		// With no valid selected gate, the gate list is refreshed first.
		if(!checkGate())
		{
			refreshGatesCache(gates ->
			{
				if(gates.isEmpty())
				{
					openCreateGate();
					return;
				}
				if(!checkGate()) getPersistService().autoSelectGateId();
				getTenants();
			});
			return;
		}

		// The cached list shows at once; the server's list replaces it when it arrives.
		showTenants(getTenantsStore().getTenants(getPersistService().getSelectedGateId()));
		getTenants();
	}

	private void getTenants()
	{
		final int gateId = getPersistService().getSelectedGateId();

		NormeLiaApplication.getInstance().changeApiBaselink(false);
		getApiCalls().getTenants(gateId, TENANTS_PER_PAGE, getPersistService().getAccessTokenAsHeader()).enqueue(new Callback<ResponseTenants>() {
			@Override
			public void onResponse(@NonNull Call<ResponseTenants> call, @NonNull Response<ResponseTenants> response) {
				ResponseTenants body = response.body();
				if(response.code() == 401)
				{
					handleUnauthorizedError();
				} else if(response.isSuccessful() && body != null && body.getTenants() != null)
				{
					getTenantsStore().putTenants(gateId, body.getTenants());
					showTenants(body.getTenants());
				} else
				{
					Log.e(TAG, "Error " + response.code() + ": " + response.message());
					ExtensionsKt.showErrorPopup(AccessSettingsActivity.this, R.string.error_get_tenants, NetworkUtilsKt.parseErrorDetails(response), null);
				}
			}

			@Override
			public void onFailure(@NonNull Call<ResponseTenants> call, @NonNull Throwable t) {
				// While the phone is on the device's network a failure is expected, so no popup
				// is shown.
				if(ssidIsDevice())
					return;

				Log.e(TAG, "Loading the tenants failed", t);
				ExtensionsKt.showErrorPopup(AccessSettingsActivity.this, R.string.error_no_internet, t, null);
			}
		});
	}

	/**
	 * Rebuilds the rows: owner and admins under one header, every other role under the guests
	 * header, the same split AccessActivity makes. A section without tenants gets no header.
	 */
	private void showTenants(List<Tenant> tenants)
	{
		List<Tenant> admins = new ArrayList<>();
		List<Tenant> guests = new ArrayList<>();
		for(Tenant tenant : tenants)
		{
			if("owner".equals(tenant.getRole()) || "admin".equals(tenant.getRole()))
				admins.add(tenant);
			else
				guests.add(tenant);
		}

		accessItems.clear();
		if(!admins.isEmpty())
		{
			accessItems.add(new AccessHeaderItem(getString(R.string.access_header_admins)));
			accessItems.addAll(admins);
		}
		if(!guests.isEmpty())
		{
			accessItems.add(new AccessHeaderItem(getString(R.string.access_header_guests)));
			accessItems.addAll(guests);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * AccessActivity reads the tenant back from JSON under "tenant".
	 */
	private void openAccess(Tenant tenant)
	{
		Intent intent = new Intent(this, AccessActivity.class);
		intent.putExtra("tenant", new Gson().toJson(tenant));
		startActivity(intent);
	}
}
