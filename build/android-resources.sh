#!/usr/bin/env bash
# Run by Maven in generate-sources (pom.xml). Maven puts no AAR on a class path, so each AAR
# copied to target/aars is unpacked: its classes go into target/classes, and aapt compiles the
# app's resources with every AAR's into target/resources.ap_ (read by Robolectric) and writes R
# for the app, its libraries' packages and each AAR's package into target/generated-sources/r.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/aar" "$target/generated-sources/r"

resources=(-S src/main/res)
packages=com.quavaren.jacapush:com.talvetix.dialoglibrary
for aar in "$target"/aars/*.aar; do
	dir="$target/aar/$(basename "$aar" .aar)"
	rm -rf "$dir"
	unzip -q -o "$aar" -d "$dir"
	for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
		[ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$target/classes"
	done
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		resources+=(-S "$dir/res")
		packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
	fi
done

aapt package -f -m --auto-add-overlay \
	-I "$framework" \
	-M src/main/AndroidManifest.xml \
	"${resources[@]}" \
	-A src/main/assets \
	--extra-packages "$packages" \
	-J "$target/generated-sources/r" \
	-F "$target/resources.ap_"
