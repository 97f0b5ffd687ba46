-- Stand-in sync server: its tables. Reference tables carry DbOpenHelper's column names; every
-- insert or update gives the row the next value of seq, which is what the app downloads by.
CREATE SEQUENCE seq;
CREATE FUNCTION bump_seq() RETURNS trigger AS $$
BEGIN NEW.seq := nextval('seq'); RETURN NEW; END $$ LANGUAGE plpgsql;

CREATE TABLE _languages(
  id int4 PRIMARY KEY, uid text DEFAULT gen_random_uuid()::text, del bool NOT NULL DEFAULT false, seq bigint,
  short_name text NOT NULL, name text NOT NULL);
CREATE TABLE _translations(
  id int4 PRIMARY KEY, uid text DEFAULT gen_random_uuid()::text, del bool NOT NULL DEFAULT false, seq bigint,
  language_id int4 NOT NULL, identifier text NOT NULL, translation text NOT NULL);
CREATE TABLE companies(
  id int4 PRIMARY KEY, uid text DEFAULT gen_random_uuid()::text, del bool NOT NULL DEFAULT false, seq bigint,
  name text NOT NULL);
CREATE TABLE countries(
  id int4 PRIMARY KEY, uid text DEFAULT gen_random_uuid()::text, del bool NOT NULL DEFAULT false, seq bigint,
  name text NOT NULL);
CREATE TABLE terminals(
  id int4 PRIMARY KEY, uid text DEFAULT gen_random_uuid()::text, del bool NOT NULL DEFAULT false, seq bigint,
  country_id int4, company_id int4, company_name text, name text, serial text, phone text,
  qrcode text);
CREATE TABLE countriesregions(
  id int4 PRIMARY KEY, uid text DEFAULT gen_random_uuid()::text, del bool NOT NULL DEFAULT false, seq bigint,
  country_id int4 NOT NULL, name text NOT NULL, lon_max float8, lon_min float8,
  lat_max float8, lat_min float8, area float8);
CREATE TABLE list_density(
  id int4 PRIMARY KEY, uid text DEFAULT gen_random_uuid()::text, del bool NOT NULL DEFAULT false, seq bigint,
  name text NOT NULL, percent int4);
CREATE TABLE sprayers(
  id int4 PRIMARY KEY, uid text DEFAULT gen_random_uuid()::text, del bool NOT NULL DEFAULT false, seq bigint,
  sprayer_type_id int4, name text NOT NULL, sort int4);
CREATE TABLE list_directions(
  id int4 PRIMARY KEY, uid text DEFAULT gen_random_uuid()::text, del bool NOT NULL DEFAULT false, seq bigint,
  name text NOT NULL, degree int4);
CREATE TABLE list_damage(
  id int4 PRIMARY KEY, uid text DEFAULT gen_random_uuid()::text, del bool NOT NULL DEFAULT false, seq bigint,
  name text NOT NULL, damage int4 NOT NULL, sort int4);
CREATE TABLE locuststypes(
  id int4 PRIMARY KEY, uid text DEFAULT gen_random_uuid()::text, del bool NOT NULL DEFAULT false, seq bigint,
  name text NOT NULL, sort int4);
CREATE TABLE borns(
  id int4 PRIMARY KEY, uid text DEFAULT gen_random_uuid()::text, del bool NOT NULL DEFAULT false, seq bigint,
  name text NOT NULL, sort int4);
CREATE TABLE fledgling(
  id int4 PRIMARY KEY, uid text DEFAULT gen_random_uuid()::text, del bool NOT NULL DEFAULT false, seq bigint,
  name text NOT NULL, sort int4);
CREATE TABLE list_phase(
  id int4 PRIMARY KEY, uid text DEFAULT gen_random_uuid()::text, del bool NOT NULL DEFAULT false, seq bigint,
  name text NOT NULL, sort int4);
CREATE TABLE sprayers_types(
  id int4 PRIMARY KEY, uid text DEFAULT gen_random_uuid()::text, del bool NOT NULL DEFAULT false, seq bigint,
  name text NOT NULL, sort int4);
CREATE TABLE list_mortality(
  id int4 PRIMARY KEY, uid text DEFAULT gen_random_uuid()::text, del bool NOT NULL DEFAULT false, seq bigint,
  name text NOT NULL, sort int4);
CREATE TABLE list_greenery(
  id int4 PRIMARY KEY, uid text DEFAULT gen_random_uuid()::text, del bool NOT NULL DEFAULT false, seq bigint,
  name text NOT NULL, sort int4);
CREATE TABLE list_biotope(
  id int4 PRIMARY KEY, uid text DEFAULT gen_random_uuid()::text, del bool NOT NULL DEFAULT false, seq bigint,
  name text NOT NULL, sort int4);
CREATE TABLE list_cover(
  id int4 PRIMARY KEY, uid text DEFAULT gen_random_uuid()::text, del bool NOT NULL DEFAULT false, seq bigint,
  name text NOT NULL, sort int4);
CREATE TABLE list_age(
  id int4 PRIMARY KEY, uid text DEFAULT gen_random_uuid()::text, del bool NOT NULL DEFAULT false, seq bigint,
  name text NOT NULL, sort int4);
CREATE TABLE list_actions(
  id int4 PRIMARY KEY, uid text DEFAULT gen_random_uuid()::text, del bool NOT NULL DEFAULT false, seq bigint,
  name text NOT NULL, sort int4);
CREATE TABLE list_paintings(
  id int4 PRIMARY KEY, uid text DEFAULT gen_random_uuid()::text, del bool NOT NULL DEFAULT false, seq bigint,
  name text NOT NULL, sort int4);
CREATE TABLE list_behaviors(
  id int4 PRIMARY KEY, uid text DEFAULT gen_random_uuid()::text, del bool NOT NULL DEFAULT false, seq bigint,
  name text NOT NULL, sort int4);
CREATE TABLE list_breeding(
  id int4 PRIMARY KEY, uid text DEFAULT gen_random_uuid()::text, del bool NOT NULL DEFAULT false, seq bigint,
  name text NOT NULL, sort int4);
CREATE TABLE list_capacities(
  id int4 PRIMARY KEY, uid text DEFAULT gen_random_uuid()::text, del bool NOT NULL DEFAULT false, seq bigint,
  name text NOT NULL, sort int4);
CREATE TABLE list_markings(
  id int4 PRIMARY KEY, uid text DEFAULT gen_random_uuid()::text, del bool NOT NULL DEFAULT false, seq bigint,
  name text NOT NULL, sort int4);
CREATE TABLE list_containers(
  id int4 PRIMARY KEY, uid text DEFAULT gen_random_uuid()::text, del bool NOT NULL DEFAULT false, seq bigint,
  name text NOT NULL, sort int4);
CREATE TABLE list_containers_states(
  id int4 PRIMARY KEY, uid text DEFAULT gen_random_uuid()::text, del bool NOT NULL DEFAULT false, seq bigint,
  name text NOT NULL, sort int4);
CREATE TABLE list_vegetation(
  id int4 PRIMARY KEY, uid text DEFAULT gen_random_uuid()::text, del bool NOT NULL DEFAULT false, seq bigint,
  name text NOT NULL, sort int4);
CREATE TABLE list_formulation(
  id int4 PRIMARY KEY, uid text DEFAULT gen_random_uuid()::text, del bool NOT NULL DEFAULT false, seq bigint,
  name text NOT NULL, sort int4);
CREATE TABLE list_height(
  id int4 PRIMARY KEY, uid text DEFAULT gen_random_uuid()::text, del bool NOT NULL DEFAULT false, seq bigint,
  name text NOT NULL, sort int4);
CREATE TABLE list_enemies(
  id int4 PRIMARY KEY, uid text DEFAULT gen_random_uuid()::text, del bool NOT NULL DEFAULT false, seq bigint,
  name text NOT NULL, sort int4);
CREATE TABLE list_purpose(
  id int4 PRIMARY KEY, uid text DEFAULT gen_random_uuid()::text, del bool NOT NULL DEFAULT false, seq bigint,
  name text NOT NULL, sort int4);
CREATE TABLE list_impact(
  id int4 PRIMARY KEY, uid text DEFAULT gen_random_uuid()::text, del bool NOT NULL DEFAULT false, seq bigint,
  name text NOT NULL, sort int4);
CREATE TABLE list_diluted(
  id int4 PRIMARY KEY, uid text DEFAULT gen_random_uuid()::text, del bool NOT NULL DEFAULT false, seq bigint,
  name text NOT NULL, sort int4);

-- The outline of each region, in order; res/raw/region_ID is written from it.
CREATE TABLE countriesregionspoints(region_id int4 NOT NULL, pos int4 NOT NULL, lon float8 NOT NULL,
  lat float8 NOT NULL);
-- Photos sent with fn=6, by file name.
CREATE TABLE photos(name text PRIMARY KEY, data bytea NOT NULL, seq bigint);

-- Records sent by devices, with DbOpenHelper's columns less the device's own id and send flags.
CREATE TABLE frmlocust(
  uid text PRIMARY KEY, del bool NOT NULL DEFAULT false, seq bigint,
  filled bool NOT NULL DEFAULT false, device_id text, user_id int4, image_name1 text,
  image_name2 text, image_name3 text, country_id int4, region_id int4, area text, district text,
  village text, terrain text, observer text, date text, timezone text, lat_center float8,
  lon_center float8, lat1 float8, lon1 float8, lat2 float8, lon2 float8, lat3 float8, lon3 float8,
  lat4 float8, lon4 float8, lat5 float8, lon5 float8, lat6 float8, lon6 float8, bio_hectare float8,
  bio_biotope_id int4, bio_greenery_id int4, bio_greenery_cover_id int4, bio_temperature float8,
  bio_wind float8, locust_have int4, locust_type_id int4, locust_populated float8,
  eggs bool NOT NULL DEFAULT false, eggs_capsules_area float8, eggs_capsules_density float8,
  eggs_capsules_density_to float8, eggs_capsules float8, eggs_live float8, eggs_enemies_id int4,
  hoppers bool NOT NULL DEFAULT false, larva_born_id int4, larva_age_id int4,
  larva_painting_id int4, larva_behavior_id int4, larva_density float8, larva_density_to float8,
  bands bool NOT NULL DEFAULT false, kuliguli_density float8, kuliguli_density_to float8,
  kuliguli_size float8, kuliguli_count float8, kuliguli_action_id int4, kuliguli_age_id int4,
  adults bool NOT NULL DEFAULT false, imago_wing_id int4, imago_maturity int4, imago_phase_id int4,
  imago_action_id int4, imago_density float8, imago_density_ga float8, imago_feeding int4,
  imago_copulation int4, imago_laying int4, imago_flying int4, swarms bool NOT NULL DEFAULT false,
  swarm_maturity int4, swarm_density_id int4, swarm_size float8, swarm_count float8,
  swarm_copulation int4, swarm_laying int4, swarm_flying_direction_id int4, swarm_height_id int4,
  description text, test bool, geom jsonb
);

CREATE TABLE frmlocustdel(
  uid text PRIMARY KEY, del bool NOT NULL DEFAULT false, seq bigint, filled bool, device_id text,
  user_id int4, image_name1 text, image_name2 text, image_name3 text, country_id int4,
  region_id int4, area text, district text, village text, terrain text, observer text, date text,
  timezone text, lat_center float8, lon_center float8, lat1 float8, lon1 float8, lat2 float8,
  lon2 float8, lat3 float8, lon3 float8, lat4 float8, lon4 float8, lat5 float8, lon5 float8,
  lat6 float8, lon6 float8, infested_area float8, treated_area float8, vegetation_type_id int4,
  vegetation_height float8, vegetation_crop text, vegetation_cover_id int4, vegetation_damage int4,
  vegetation_damage_area float8, insecticide_name text, insecticide_active_substance text,
  insecticide_concentration text, insecticide_formulation_id int4, insecticide_dose float8,
  insecticide_diluted_id int4, insecticide_proportion float8, insecticide_rate float8,
  insecticide_used_volume float8, insecticide_number_spores float8, insecticide_expiry_date int4,
  insecticide_mixed text, insecticide_mixed_name text, insecticide_mixed_ratio float8,
  weather_time_start float8, weather_time_end float8, weather_temperature_start float8,
  weather_temperature_end float8, weather_humidity_start float8, weather_humidity_end float8,
  weather_wind_speed_start float8, weather_wind_speed_end float8, weather_direction_start int4,
  weather_direction_end int4, weather_spray_direction_start int4, weather_spray_direction_end int4,
  locust_type_id int4, locust_hoppers_id int4, locust_imago bool, locust_density float8,
  locust_kuliguli bool, locust_swarm bool, locust_sparse bool, locust_purpose_id int4,
  locust_phase_id int4, spray_platform int4, spray_platform_a int4, spray_platform_g int4,
  spray_platform_h int4, spray_capacity_id int4, spray_operatortype_id int4,
  spray_manufacturer_name text, spray_model_name text, spray_height float8, spray_width float8,
  spray_barrier bool, spray_barrier_width float8, spray_barrier_space float8, spray_speed float8,
  spray_gps bool, spray_marking_id int4, efficiency bool NOT NULL DEFAULT false,
  efficacy_impact_id int4, efficacy_mortality float8, efficacy_passed_time float8,
  efficacy_mortality_method int4, safety_clothing text, safety_clothing_clean bool,
  safety_operator_health bool, description text, safety_inform text, safety_container text,
  safety_non_target bool, safety_non_target_effect text, safety_incident bool,
  safety_incident_effect text, comments text, test bool, geom jsonb
);

CREATE TABLE frmlocusthealth(
  uid text PRIMARY KEY, del bool NOT NULL DEFAULT false, seq bigint,
  frmlocustdel_uid text NOT NULL, filled bool, device_id text, user_id int4, observer text,
  date text, timezone text, lat_center float8, lon_center float8, frmlocustdel_filled bool,
  brigade_count int4, brigade_count_trained int4, insecticide_part_number text,
  insecticide_manufactured_date text, insecticide_expiration_date int4,
  insecticide_container_state_id int4, spr_leak bool, spr_leak_place text, spr_damage bool,
  spr_damage_place text, spr_treated_area_check float8, spr_fact_volume float8,
  spr_observation bool, spr_description text, calibr_consumption_check bool, calibr_time float8,
  calibr_volume float8, calibr_rate float8, calibr_precipitation bool, calibr_width_card float8,
  calibr_wind_speed float8, calibr_droplet_coating float8, calibr_passes_interval float8,
  efficacy_control bool, efficacy_impact_type_id int4, efficacy_mortality float8,
  efficacy_passed_time float8, efficacy_mortality_method_id int4, hlth_safety_clothing_clean bool,
  hlth_clothing_state text, hlth_clothing_reserve bool, hlth_operator_passport int4,
  hlth_filled_passport int4, hlth_inhibition bool, hlth_description text,
  safety_observed_pollution bool, safety_type_pollution text, safety_non_target bool,
  safety_non_target_effect text, safety_non_target_effect_person text, safety_control bool,
  safety_control_actions text, map_treatment bool, image_name1 text, image_name2 text,
  image_name3 text, image_name4 text, image_name5 text, risk_house bool,
  risk_house_distance float8, risk_house_buffer_zones bool, risk_house_impact bool,
  risk_house_informed bool, risk_water bool, risk_water_distance float8,
  risk_water_buffer_zones bool, risk_water_impact bool, risk_apiary bool,
  risk_apiary_distance float8, risk_apiary_informed bool, risk_apiary_measure text,
  risk_apiary_impact bool, risk_agricultural bool, risk_agricultural_name text,
  risk_agricultural_phase text, risk_agricultural_toxic bool, risk_agricultural_inform bool,
  risk_silk bool, risk_silk_distance float8, risk_silk_inform bool, risk_silk_trees_measure text,
  risk_silk_trees_impact bool, risk_pastures bool, risk_pastures_inform bool, risk_park bool,
  risk_park_type text, risk_park_distance float8, risk_park_buffer_zones bool,
  risk_park_impact bool, risk_probe_analysis bool, risk_probe_analysis_name text,
  risk_probe_analysis_number text, test bool
);
CREATE TABLE frmlocustdel_locations(uid text, del bool NOT NULL DEFAULT false, seq bigint,
  frmlocustdel_uid text NOT NULL, pos int4 NOT NULL, lon float8 NOT NULL, lat float8 NOT NULL);

DO $$ DECLARE t text; BEGIN
  FOR t IN SELECT table_name FROM information_schema.columns
      WHERE table_schema = current_schema() AND column_name = 'seq' LOOP
    EXECUTE format('CREATE TRIGGER %I BEFORE INSERT OR UPDATE ON %I FOR EACH ROW EXECUTE FUNCTION bump_seq()',
      t || '_seq', t);
  END LOOP;
END $$;
